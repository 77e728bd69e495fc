// Stand-in for Google Mobile Ads: no ad network here; every load reports no fill (code 3).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    /**
     * The failure arrives later on the main thread, never during this call, and onAdLoaded is
     * never called.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(3);
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
