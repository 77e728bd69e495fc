package com.melvevik.lickjungle.bluesconcepts;

import java.util.Observable;

/**
 * What part of the tab is shown: pan x/y as fractions of the image (0.5 centred) and zoom (1 =
 * the image fits the view). Setters mark a change; notifyObservers() hands it on.
 */
public class ZoomState extends Observable {
    private float mPanX = 0.5f, mPanY = 0.5f, mZoom = 1f;

    public float getPanX() {
        return mPanX;
    }

    public void setPanX(float panX) {
        mPanX = panX;
        // Setters only mark the change, so several calls lead to one notification when
        // notifyObservers runs.
        setChanged();
    }

    public float getPanY() {
        return mPanY;
    }

    public void setPanY(float panY) {
        mPanY = panY;
        setChanged();
    }

    public float getZoom() {
        return mZoom;
    }

    public void setZoom(float zoom) {
        mZoom = zoom;
        setChanged();
    }

    /** Zoom of the image's width against the view's width (1 = the width fills the view). */
    public float getZoomX(float aspectQuotient) {
        // With q 2 and zoom 1, zoomX is 1 and zoomY 0.5: the width fills the view and the image
        // takes half its height.
        return Math.min(mZoom, mZoom * aspectQuotient);
    }

    /** Zoom of the image's height against the view's height (1 = the height fills the view). */
    public float getZoomY(float aspectQuotient) {
        return Math.min(mZoom, mZoom / aspectQuotient);
    }
}
