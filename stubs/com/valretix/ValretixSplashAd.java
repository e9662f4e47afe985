/*
 * Stand-in for the ad SDK's splash ad, which can't be had here: a plain view in the container, then
 * ready, present and dismissed COMPLETED.
 */
package com.valretix;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class ValretixSplashAd {

    public ValretixSplashAd(Activity activity, ViewGroup container, final String placeId,
                            final IValretixAdsListener listener) {
        View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(230, 160, 40));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ValretixAds.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdsReady(placeId);
                listener.onAdsPresent(placeId);
                listener.onAdsDismissed(placeId, ValretixAds.FinishState.COMPLETED);
            }
        });
    }
}
