/*
 * Turns one-finger touches on a view into calls on a DynamicZoomControl. A down stops any running
 * fling and records the start point, and each move pans by the finger's step as a fraction of the
 * view. An up or a cancel starts a fling from the tracked velocity. setZoomControl must be called
 * before the first touch, because down, move, up and cancel all call the control.
 */
package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touches on the tab: a drag pans it, a release flings it with the drag's speed. While a gesture
 * lasts the parent may not intercept it.
 */
public class TabListener implements View.OnTouchListener {
    private final int mMaxVelocity;
    private DynamicZoomControl mZoomControl;
    private VelocityTracker mVelocityTracker;
    private float mX, mY;

    public TabListener(Context context) {
        // The cap for fling speed, in pixels per second, scaled to the screen's density.
        mMaxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    public void setZoomControl(DynamicZoomControl control) {
        mZoomControl = control;
    }

    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mZoomControl.stopFling();
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                // Dragging right pans left: a 50 px step right on a 500 px wide view gives dx =
                // (mX - x) / 500 = -0.1.
                mZoomControl.pan((mX - x) / v.getWidth(), (mY - y) / v.getHeight());
                mX = x;
                mY = y;
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, clamped to mMaxVelocity; the next line
                // divides by the view size to get view widths and heights per second, negated so
                // the fling keeps the drag's pan direction.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                mZoomControl.startFling(-mVelocityTracker.getXVelocity() / v.getWidth(),
                        -mVelocityTracker.getYVelocity() / v.getHeight());
                // The tracker lasts one gesture; after it is recycled, the next event obtains a
                // fresh one at the top of onTouch.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        // Returning true claims every event, so the moves and the up of a gesture keep reaching
        // this listener.
        return true;
    }
}
