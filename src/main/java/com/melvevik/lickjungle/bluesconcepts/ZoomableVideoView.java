package com.melvevik.lickjungle.bluesconcepts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that measures at the size set by setFixedVideoSize, so a zoomed camera view can be
 * larger than the screen.
 */
public class ZoomableVideoView extends VideoView {
    private int fixedWidth = 0, fixedHeight = 0;

    public ZoomableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedVideoSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        // The surface gets the same size, so the video renders at it as well.
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only when both sizes are positive; then the parent's limits are ignored. Otherwise
        // VideoView measures as usual.
        if (fixedWidth > 0 && fixedHeight > 0) setMeasuredDimension(fixedWidth, fixedHeight);
        else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
