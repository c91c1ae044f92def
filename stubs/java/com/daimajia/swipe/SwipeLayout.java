/*
 * A stand-in for the com.daimajia.swipe library's SwipeLayout (com.daimajia.swipe:library), which
 * no registry serves.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A row whose top (last) child, the surface, is dragged to the left to reveal the bottom (first)
 * child with the row's actions, laid out at the right edge. A tap or a drag back closes it. The
 * bottom child is hidden while closed, so a tap on the surface never reaches the actions; a tap on
 * a closed row is a click of this layout, which in an AdapterView is the item click of its row.
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        close();
    }

    /**
     * Puts the surface back over the actions.
     */
    public void close() {
        moveSurface(0);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private boolean isOpen() {
        return getSurfaceView().getTranslationX() != 0;
    }

    private void moveSurface(float translation) {
        getSurfaceView().setTranslationX(translation);
        getBottomView().setVisibility(translation == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                // A sideways move takes the gesture from the children, also from the actions.
                return isSidewaysDrag(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isSidewaysDrag(event)) {
                    float translation = downTranslation + event.getX() - downX;
                    moveSurface(Math.max(-getBottomView().getWidth(), Math.min(0, translation)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else if (isOpen()) {
                    close();
                } else {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downTranslation = getSurfaceView().getTranslationX();
        dragging = false;
    }

    /**
     * True once the finger has moved farther sideways than up or down, beyond the touch slop; from
     * then on the list may not scroll away with the gesture.
     */
    private boolean isSidewaysDrag(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    /**
     * A surface dragged past half of the actions' width opens fully, else it closes.
     */
    private void settle() {
        dragging = false;
        int openWidth = getBottomView().getWidth();
        if (getSurfaceView().getTranslationX() < -openWidth / 2f) {
            moveSurface(-openWidth);
        } else {
            close();
        }
    }

    /**
     * Runs the click listener if there is one; otherwise, inside an AdapterView, performs the item
     * click of the row holding this layout.
     */
    @Override
    public boolean performClick() {
        if (super.performClick()) {
            return true;
        }
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                return adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            }
        }
        return false;
    }
}
