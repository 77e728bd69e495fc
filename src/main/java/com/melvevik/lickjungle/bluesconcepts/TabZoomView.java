package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows the part of the tab image that its ZoomState selects and, while the show position is
 * above 0, the trace cursor: a wide pale bar in the lead-in (1), a thin red line on the notes (2).
 */
public class TabZoomView extends View implements Observer {
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mCursorPaint = new Paint();
    private final Rect mRectSrc = new Rect();
    private final RectF mRectDst = new RectF();
    /**
     * This view owns the quotient; zoom controls observe it through getAspectQuotient.
     */
    private final AspectQuotient mAspectQuotient = new AspectQuotient();
    private Bitmap mBitmap;
    private ZoomState mState;
    private int mTracePos, mShowPosition;

    public TabZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        updateAspectQuotient();
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        if (mState != null) mState.deleteObserver(this);
        mState = state;
        mState.addObserver(this);
        invalidate();
    }

    public AspectQuotient getAspectQuotient() {
        return mAspectQuotient;
    }

    /** Moves the cursor to image x. */
    public void setTracePos(int x) {
        mTracePos = x;
        // The view only follows the cursor while the cursor is shown.
        if (mShowPosition > 0) followCursor();
        invalidate();
    }

    public void setShowPosition(int showPosition) {
        mShowPosition = showPosition;
        invalidate();
    }

    public int getShowPosition() {
        return mShowPosition;
    }

    public void update(Observable observable, Object data) {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the size is 0 and the quotient stays as it is.
        updateAspectQuotient();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A replaced tab view stops following the shared zoom state.
        if (mState != null) mState.deleteObserver(this);
    }

    private void updateAspectQuotient() {
        if (mBitmap != null) mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), mBitmap.getWidth(), mBitmap.getHeight());
    }

    // When the cursor leaves the shown part, pans so that it sits at a third of the view.
    private void followCursor() {
        if (mBitmap == null || mState == null) return;
        // At zoomX 4 this is 0.25.
        float shown = 1f / mState.getZoomX(mAspectQuotient.get()); // shown share of the width
        float left = mState.getPanX() - shown / 2, x = (float) mTracePos / mBitmap.getWidth();
        // When the whole width is shown no pan is needed.
        if (shown >= 1 || (x >= left && x <= left + shown)) return;
        // Centring a sixth of the shown share right of the cursor puts it a third from the left
        // edge. Shown 0.25, x 0.6 gives pan 0.642. The clamp keeps the shown part inside the
        // image.
        mState.setPanX(Math.max(shown / 2, Math.min(1 - shown / 2, x + shown / 6)));
        mState.notifyObservers();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mState == null) return;
        float q = mAspectQuotient.get();
        int w = getWidth(), h = getHeight(), bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        // View pixels per image pixel, and the image point at the view's top left corner.
        float sx = mState.getZoomX(q) * w / bw, sy = mState.getZoomY(q) * h / bh;
        float left = mState.getPanX() * bw - w / (2 * sx), top = mState.getPanY() * bh - h / (2 * sy);
        // Clipped to the bitmap. Left and top round down, right and bottom round up, so edge
        // pixels that are partly shown are drawn.
        mRectSrc.set((int) Math.max(0, left), (int) Math.max(0, top),
                (int) Math.ceil(Math.min(bw, left + w / sx)), (int) Math.ceil(Math.min(bh, top + h / sy)));
        // The destination follows the clipped source, so where the image is smaller than the view
        // it is drawn only where it lies.
        mRectDst.set((mRectSrc.left - left) * sx, (mRectSrc.top - top) * sy,
                (mRectSrc.right - left) * sx, (mRectSrc.bottom - top) * sy);
        canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mBitmapPaint);
        if (mShowPosition > 0) {
            // One dp as half the line width: at density 2 the red line is 4 px wide and the
            // lead-in bar 24 px.
            float x = (mTracePos - left) * sx, half = getResources().getDisplayMetrics().density;
            if (mShowPosition == 1) {
                half *= 6;
                // Alpha 0x80 makes the bar half transparent.
                mCursorPaint.setColor(0x8000C000);
            } else {
                mCursorPaint.setColor(0xFFFF0000);
            }
            // The cursor spans only the drawn image's height.
            canvas.drawRect(x - half, mRectDst.top, x + half, mRectDst.bottom, mCursorPaint);
        }
    }
}
