/*
 * Stand-in for the ad SDK, which can't be had here. Its answers are posted on the main looper, as
 * a network's would arrive later.
 */
package com.valretix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ValretixAds {

    public enum FinishState { COMPLETED }

    public interface InitCallback {
        void onSuccess();

        void onError(Throwable throwable);
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void init(Context context, final String appKey, final InitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey)) {
                    callback.onError(new IllegalArgumentException("empty app key"));
                } else {
                    callback.onSuccess();
                }
            }
        });
    }
}
