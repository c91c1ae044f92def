package com.zalvivan.corelibrary.animation;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves and scales its view so that the view fills the rect from at the start and the rect to at
 * the end. Between the two, each edge moves along a straight line by the interpolated time. Both
 * rects are in the view's own coordinates, so for a view at its parent's top left corner they are
 * in the parent's coordinates.
 * 
 * @class FillAnimation
 */
public class FillAnimation extends Animation
{
    private RectF mFrom;
    private RectF mTo;
    private RectF mViewRect;

    public FillAnimation(RectF from, RectF to)
    {
        mFrom = new RectF(from);
        mTo = new RectF(to);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        mViewRect = new RectF(0, 0, width, height);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        RectF current = new RectF(
                mFrom.left + (mTo.left - mFrom.left) * interpolatedTime,
                mFrom.top + (mTo.top - mFrom.top) * interpolatedTime,
                mFrom.right + (mTo.right - mFrom.right) * interpolatedTime,
                mFrom.bottom + (mTo.bottom - mFrom.bottom) * interpolatedTime);

        t.getMatrix().setRectToRect(mViewRect, current, Matrix.ScaleToFit.FILL);
    }
}
