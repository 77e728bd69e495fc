package com.melvevik.lickjungle.bluesconcepts;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

/**
 * Zooms, pans and flings the tab's ZoomState within limits. The shown part stays inside the
 * image; on an axis where the image is smaller than the view it stays centred.
 */
public class DynamicZoomControl implements Observer {
    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 16f;
    private static final long FRAME_MS = 16;
    // Per frame: the speed kept, the speed kept past an edge, the share of an overshoot taken back.
    private static final float DECAY = 0.95f, EDGE_DECAY = 0.5f, SPRING = 0.2f;
    /**
     * A pan closer than SNAP to its limit is set onto it, so a fling can end; speeds below
     * MIN_VELOCITY count as stopped.
     */
    private static final float SNAP = 0.0001f, MIN_VELOCITY = 0.01f;

    private final ZoomState mState = new ZoomState();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AspectQuotient mAspectQuotient;
    private float mVelX, mVelY; // view widths and heights per second

    public ZoomState getZoomState() {
        return mState;
    }

    public void setAspectQuotient(AspectQuotient aspectQuotient) {
        // Leaving the old quotient first stops it from still resetting this state. The argument
        // must not be null.
        if (mAspectQuotient != null) mAspectQuotient.deleteObserver(this);
        mAspectQuotient = aspectQuotient;
        mAspectQuotient.addObserver(this);
    }

    private float aq() {
        // With no quotient set, the image counts as having the view's shape.
        return mAspectQuotient == null ? 1f : mAspectQuotient.get();
    }

    /** Multiplies the zoom, keeping the view point x, y (0..1 of the view) still. */
    public void zoom(float f, float x, float y) {
        // The zoom before the change is needed. The pan moves by the point's offset from centre
        // times the change in shown share: x 0.2, zoomX 2 to 3 gives -0.3 * (1/2 - 1/3) = -0.05.
        float q = aq(), zoomX = mState.getZoomX(q), zoomY = mState.getZoomY(q);
        mState.setZoom(limitZoom(mState.getZoom() * f, q));
        mState.setPanX(mState.getPanX() + (x - 0.5f) * (1f / zoomX - 1f / mState.getZoomX(q)));
        mState.setPanY(mState.getPanY() + (y - 0.5f) * (1f / zoomY - 1f / mState.getZoomY(q)));
        // Zoom and pan leave the pan unlimited; a fling or a new quotient pulls it back.
        mState.notifyObservers();
    }

    /** Pans by dx, dy in fractions of the view. */
    public void pan(float dx, float dy) {
        float q = aq();
        // A drag across the whole view moves the pan by one shown share, e.g. a quarter of the
        // image at zoomX 4.
        mState.setPanX(mState.getPanX() + dx / mState.getZoomX(q));
        mState.setPanY(mState.getPanY() + dy / mState.getZoomY(q));
        mState.notifyObservers();
    }

    /** Keeps panning at vx, vy (views per second), slowing down and settling within the limits. */
    public void startFling(float vx, float vy) {
        mVelX = vx;
        mVelY = vy;
        // Removing first keeps two runnables from stepping one fling twice per frame.
        mHandler.removeCallbacks(mFling);
        mHandler.post(mFling);
    }

    public void stopFling() {
        mHandler.removeCallbacks(mFling);
        mVelX = mVelY = 0;
    }

    // A new aspect quotient can leave zoom or pan outside the limits.
    public void update(Observable observable, Object data) {
        float q = aq();
        mState.setZoom(limitZoom(mState.getZoom(), q));
        mState.setPanX(limitPan(mState.getPanX(), mState.getZoomX(q)));
        mState.setPanY(limitPan(mState.getPanY(), mState.getZoomY(q)));
        mState.notifyObservers();
    }

    // The upper limit lets the zoom reach the aspect quotient, where a wide tab fills the height.
    private static float limitZoom(float zoom, float q) {
        // With q 20 the upper limit is 20; with q 0.5 it stays 16.
        return Math.max(MIN_ZOOM, Math.min(Math.max(MAX_ZOOM, q), zoom));
    }

    private static float limitPan(float pan, float zoom) {
        // Half the hidden share: zoom 4 gives 0.375, so pan stays within 0.125..0.875. At zoom 1
        // or below it is 0 and the pan stays at 0.5, centred.
        float delta = Math.max(0f, 0.5f - 0.5f / zoom);
        return Math.max(0.5f - delta, Math.min(0.5f + delta, pan));
    }

    // One frame on one axis: moves the pan by the speed, then pulls it back towards the limits.
    private static float step(float pan, float velocity, float zoom) {
        // Views per second over one 16 ms frame, made a share of the image: 20 at zoom 4 moves
        // 0.08.
        pan += velocity * FRAME_MS / 1000f / zoom;
        float limited = limitPan(pan, zoom);
        // Each frame takes back a fifth of the overshoot.
        pan += (limited - pan) * SPRING;
        return Math.abs(limited - pan) < SNAP ? limited : pan;
    }

    private final Runnable mFling = new Runnable() {
        public void run() {
            float q = aq(), zoomX = mState.getZoomX(q), zoomY = mState.getZoomY(q);
            float panX = step(mState.getPanX(), mVelX, zoomX), panY = step(mState.getPanY(), mVelY, zoomY);
            // Exact equality works because step sets a settled pan exactly onto the limit.
            boolean insideX = panX == limitPan(panX, zoomX), insideY = panY == limitPan(panY, zoomY);
            mVelX *= insideX ? DECAY : EDGE_DECAY;
            mVelY *= insideY ? DECAY : EDGE_DECAY;
            if (Math.abs(mVelX) < MIN_VELOCITY) mVelX = 0;
            if (Math.abs(mVelY) < MIN_VELOCITY) mVelY = 0;
            mState.setPanX(panX);
            mState.setPanY(panY);
            mState.notifyObservers();
            // Frames go on while moving or while still outside, so a 0,0 fling only pulls an
            // outside pan back.
            if (mVelX != 0 || mVelY != 0 || !insideX || !insideY) mHandler.postDelayed(this, FRAME_MS);
        }
    };
}
