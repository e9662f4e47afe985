/*
 * Stand-in for the ad SDK, which can't be had here: the listener that its ads report to.
 */
package com.valretix;

public interface IValretixAdsListener {

    void onAdsReady(String placeId);

    void onAdsPresent(String placeId);

    void onAdsClick(String placeId);

    void onAdsDismissed(String placeId, ValretixAds.FinishState state);

    void onAdsFailure(String placeId, ValretixAdsError error, String msg);
}
