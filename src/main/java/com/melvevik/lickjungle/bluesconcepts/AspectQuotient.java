package com.melvevik.lickjungle.bluesconcepts;

import java.util.Observable;

/**
 * The image's aspect ratio over the view's, kept current by the view.
 */
public class AspectQuotient extends Observable {
    private float mAspectQuotient = 1f;

    public float get() {
        return mAspectQuotient;
    }

    public void updateAspectQuotient(float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
        // Until both the view and the image have a size the quotient stays as it is.
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) return;
        // The image's width-to-height over the view's: a 200x100 image in a 100x100 view gives 2 /
        // 1 = 2, so above 1 means relatively wider.
        float quotient = (imageWidth / imageHeight) / (viewWidth / viewHeight);
        if (quotient != mAspectQuotient) {
            mAspectQuotient = quotient;
            setChanged();
        }
        // Observers hear nothing unless setChanged ran above, so only a real change reaches them.
        notifyObservers();
    }
}
