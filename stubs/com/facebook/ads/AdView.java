package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Audience Network's banner view. There is no ad server here, so a load reports an
 * error to its listener, and the caller's fall-back runs.
 */
public class AdView extends View implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever shown here, so the slot takes no room.
        setMeasuredDimension(0, 0);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) adListener.onError(this, new AdError());
    }

    public void destroy() {
        adListener = null;
    }
}
