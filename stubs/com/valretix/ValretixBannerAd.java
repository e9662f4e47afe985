/*
 * Stand-in for the ad SDK's banner, which can't be had here: it loads at once (answered on the main
 * looper) and shows as a plain 320x50 dp bar.
 */
package com.valretix;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class ValretixBannerAd {

    public interface AdLoadListener {
        void onAdLoaded(String placeId);

        void onAdLoadFailed(String placeId, int code, String msg);
    }

    private final Activity activity;
    private final String placeId;
    private boolean ready;

    private ValretixBannerAd(Activity activity, String placeId) {
        this.activity = activity;
        this.placeId = placeId;
    }

    public static ValretixBannerAd create(Activity activity, String placeId) {
        return new ValretixBannerAd(activity, placeId);
    }

    public void loadAd(final AdLoadListener listener) {
        ValretixAds.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onAdLoaded(placeId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(ViewGroup layout) {
        float density = activity.getResources().getDisplayMetrics().density;
        View banner = new View(activity);
        banner.setBackgroundColor(Color.rgb(40, 110, 200));
        layout.addView(banner, new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
    }
}
