package com.zalvivan.corelibrary.util;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * View geometry utilities of the library.
 * 
 * @class ViewHelper
 */
public class ViewHelper
{
    /**
     * Returns the rect the image view's drawable covers on the screen: the drawable's bounds
     * mapped through the view's image matrix, moved by the view's padding and its position on the
     * screen.
     * 
     * @param imageView a laid out ImageView with a drawable
     */
    public static RectF getImageRect(ImageView imageView)
    {
        RectF rect = new RectF(imageView.getDrawable().getBounds());
        imageView.getImageMatrix().mapRect(rect);

        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        rect.offset(location[0] + imageView.getPaddingLeft(), location[1] + imageView.getPaddingTop());

        return rect;
    }

    /**
     * Returns the view's rect in the coordinates of parent, which must be the view itself or one
     * of its ancestors.
     */
    public static RectF getViewRect(View view, View parent)
    {
        float left = 0;
        float top = 0;

        View v = view;
        while (v != parent) {
            left += v.getLeft();
            top += v.getTop();
            v = (View) v.getParent();
        }

        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
