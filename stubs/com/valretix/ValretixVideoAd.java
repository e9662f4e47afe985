/*
 * Stand-in for the ad SDK's rewarded video, which can't be had here: always ready; show reports
 * present, then dismissed COMPLETED, on the main looper.
 */
package com.valretix;

import android.app.Activity;

public class ValretixVideoAd {

    private final IValretixAdsListener listener;

    public ValretixVideoAd(Activity activity, IValretixAdsListener listener) {
        this.listener = listener;
    }

    public boolean isReady(String placeId) {
        return true;
    }

    public void show(Activity activity, final String placeId) {
        ValretixAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdsPresent(placeId);
                listener.onAdsDismissed(placeId, ValretixAds.FinishState.COMPLETED);
            }
        });
    }
}
