// Stand-in for the Facebook Audience Network SDK's banner (an ad service, not rebuilt): no network;
// a load reports loaded through the listener on the main thread and the banner shows a plain box
// with the word "Ad".
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (placementId == null) {
                    adListener.onError(AdView.this, new AdError("No placement id"));
                } else {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
