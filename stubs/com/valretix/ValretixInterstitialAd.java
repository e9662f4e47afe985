/*
 * Stand-in for the ad SDK's interstitial, which can't be had here: always ready; show opens a plain
 * dialog naming the placement.
 */
package com.valretix;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

public class ValretixInterstitialAd {

    public ValretixInterstitialAd(Activity activity) {
    }

    public boolean isReady(String placeId) {
        return true;
    }

    public void show(Activity activity, String placeId) {
        TextView text = new TextView(activity);
        text.setText(placeId);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.show();
    }
}
