/*
 * Adapts the Ksyun rewarded-video SDK to the platform's video contract. preload validates its
 * inputs. Then, on the UI thread, it either initializes the SDK or goes straight to loadAd. loadAd
 * gives the SDK a new load listener whose 45-second timer starts once ad info arrives. show
 * rebinds the SDK's ad listener to this instance and shows the ad. Both listeners update
 * mStatusCode, send report events and forward results to the VideoEventListener saved in preload.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.melsatix.ad.sdk.IKsyunAdInitResultListener;
import com.melsatix.ad.sdk.IKsyunAdListener;
import com.melsatix.ad.sdk.IKsyunAdLoadListener;
import com.melsatix.ad.sdk.KsyunAdSdk;
import com.melsatix.ad.sdk.KsyunAdSdkConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.core.helper.TimeoutCountDownTimer;
import com.valretix.listener.VideoEventListener;
import com.valretix.platform.core.IUILifecycle;
import com.valretix.platform.core.LogMsgConstants;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class KingsoftVideo extends BaseVideoPlatform implements IUILifecycle {

    private static final String TAG = "ValretixAds_" + KingsoftVideo.class.getSimpleName();
    //广告平台的NAME
    private static final String NAME = "Kingsoft";

    private static final String VERSION = "4.1.0";

    /**
     * Time allowed between onAdInfoSuccess and onAdLoaded before the load is reported as failed.
     */
    private static final long TIMEOUT_MILL = TimeUnit.SECONDS.toMillis(45);

    /**
     * Set to 4 on every failure path, 1 when preload starts a load, 2 on a load within the timeout
     * and 3 when an ad shows; it is 0 only before the first preload.
     */
    private int mStatusCode = 0;
    /**
     * Empty until show sets it, so load results reported before show carry an empty block id.
     */
    private String mOurBlockId = "";
    private boolean isReward = false;
    private Activity mActivity;
    private String mThirdBlockId;
    /**
     * Static, so one successful SDK init serves every instance; a failed init clears it so the
     * next preload tries again.
     */
    private static boolean initSuccess = false;
    /**
     * Reset by each preload and set by the timer; it stops a load that finishes after the timeout
     * from being reported as loaded.
     */
    private boolean isTimeout = false;
    private KingsoftLoadListener mLoadListener;
    private KingsoftAdEventListener mInteractionListener;
    private VideoEventListener mVideoEventListener;

    public KingsoftVideo(String appKey, String appSecret, String thirdPartyBlockId, int level) {
        super(appKey, appSecret, thirdPartyBlockId, level);
    }

    @Override
    public void onResume() {
        KsyunAdSdk.getInstance().onResume(mActivity);
    }

    @Override
    public void onPause() {
        KsyunAdSdk.getInstance().onPause(mActivity);
    }

    @Override
    public void onDestroy() {
        KsyunAdSdk.getInstance().onDestroy(mActivity);
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appKey, String blockId, String appSecret, VideoEventListener callback) {
        LogUtil.i(TAG, "preload kingsoft : [appKey=" + appKey + "," + "blockId=" + blockId + "]");

        // Saved before validation so the failure callbacks below reach the caller.
        mVideoEventListener = callback;

        // The checks stop at the first failure. An empty appKey or blockId is a config error and a
        // null activity is an invalid argument.
        if (TextUtils.isEmpty(appKey)) {
            // appKey 为空
            mStatusCode = 4;
            String loggerMsg = LogMsgConstants.getParameterEmptyLogger("appKey");
            LogUtil.w(TAG, loggerMsg);
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.CONFIG_ERROR, loggerMsg);
            return;
        } else if (activity == null) {
            // activity 为空
            mStatusCode = 4;
            String loggerMsg = LogMsgConstants.getParameterEmptyLogger("activity");
            LogUtil.w(TAG, loggerMsg);
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INVALID_ARGUMENT, loggerMsg);
            return;
        } else if (TextUtils.isEmpty(blockId)) {
            // blockId 为空
            mStatusCode = 4;
            String loggerMsg = LogMsgConstants.getParameterEmptyLogger("blockId");
            LogUtil.w(TAG, loggerMsg);
            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.CONFIG_ERROR, loggerMsg);
            return;
        }
        mActivity = activity;
        mThirdBlockId = blockId;
        isTimeout = false;

        mStatusCode = 1;

        // With init already done, loading starts here; otherwise it starts from the init success
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!initSuccess) {
                    initSDK(activity, appKey);
                } else {
                    loadAd();
                }
            }
        });
    }

    private void initSDK(Activity activity, String appKey) {
        KsyunAdSdkConfig ksyunAdSdkConfig = new KsyunAdSdkConfig();
        ksyunAdSdkConfig.setSdkEnvironment(2);
        // 不由SDK申请权限
        ksyunAdSdkConfig.setEnabeSdkRequestPermission(false);
        ksyunAdSdkConfig.setShowCloseBtnOfRewardVideo(false);
        // 初始化
        KsyunAdSdk.getInstance().init(activity, appKey, ksyunAdSdkConfig, new IKsyunAdInitResultListener() {
            @Override
            public void onSuccess(Map<String, String> extraInfo) {
                LogUtil.i(TAG, "onSuccess:" + extraInfo);
                initSuccess = true;
                // Binds an ad listener once after init; show binds a new one each time, since the
                // SDK holds one listener.
                mInteractionListener = new KingsoftAdEventListener();
                KsyunAdSdk.getInstance().setAdListener(mInteractionListener);
                loadAd();
            }

            @Override
            public void onFailure(int resultCode, String reason) {
                LogUtil.w(TAG, "onFailure:" + resultCode + "   " + reason);
                initSuccess = false;

                mStatusCode = 4;
                callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "SDK init failed.");
            }
        });
    }

    @MainThread
    private void loadAd() {
        //上报事件
        reportEvent("03");

        // Each load gets a new listener with its own timer.
        mLoadListener = new KingsoftLoadListener();

        KsyunAdSdk.getInstance().loadAd(mLoadListener);
    }

    /**
     * 上报
     *
     * @param eventType 事件类型
     */
    public void reportEvent(String eventType) {
        // Each report carries the block id set by show, plus this platform's name and version as
        // the DSP fields.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setBlockId(mOurBlockId)
                .setEventType(eventType)
                .setDspId(KingsoftVideo.NAME)
                .setDspVersion(KingsoftVideo.VERSION);
        ReportHelper.getInstance().reportVideo(builder);
    }

    @Override
    public void show(final Activity activity, final String thirdPartyBlockId, final String ourBlockId) {
        LogUtil.i(TAG, "Kingsoft show-->" + ourBlockId);
        mOurBlockId = ourBlockId;

        //上报事件
        reportEvent("14");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK has one ad listener: bind this instance's before its ad shows.
                mInteractionListener = new KingsoftAdEventListener();
                KsyunAdSdk.getInstance().setAdListener(mInteractionListener);
                // Shows the third-party block id saved by preload rather than the
                // thirdPartyBlockId parameter, so preload must have run first.
                KsyunAdSdk.getInstance().showAd(activity, mThirdBlockId);
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class KingsoftAdEventListener implements IKsyunAdListener {
        @Override
        public void onShowSuccess(String adId) {
            LogUtil.i(TAG, "onShowSuccess");
            mStatusCode = 3;

            //上报事件
            reportEvent("05");

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void onShowFailed(String adId, int reason, String errorMsg) {
            LogUtil.w(TAG, "onShowFailed errorCode:" + reason + "   errorMessage:" + errorMsg);
            // A show failure leaves mStatusCode unchanged.
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        @Override
        public void onADComplete(String adId) {
            LogUtil.i(TAG, "onADComplete");
            // Marks the reward as earned; onADClose reads it and clears it.
            isReward = true;
        }

        @Override
        public void onADClick(String adId) {
            LogUtil.i(TAG, "onADClick");

            //上报事件
            reportEvent("06");

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClicked(mOurBlockId);
            }
        }

        @Override
        public void onADClose(String adId) {
            LogUtil.i(TAG, "onADClose");

            //上报事件
            if (isReward) {
                // 奖励视频完成
                reportEvent("08");
            }
            // 上报事件，关闭视频
            reportEvent("07");

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }
    }

    private class KingsoftLoadListener implements IKsyunAdLoadListener {
        private TimeoutCountDownTimer countDownTimer = new TimeoutCountDownTimer(TIMEOUT_MILL, new TimeoutCountDownTimer.OnTimeOutListener() {
            @Override
            public void onTimeOut() {
                isTimeout = true;
                mStatusCode = 4;
                callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Timeout");
            }
        });

        @Override
        public void onAdInfoSuccess() {
            // The timer starts only when ad info arrives, so time spent before that is not
            // counted.
            LogUtil.d(TAG, "onAdInfoSuccess");
            // 超时计时，45s
            countDownTimer.start();
        }

        @Override
        public void onAdInfoFailed(int reason, String errorMsg) {
            // Stops a timer started by onAdInfoSuccess so that the timeout does not report a
            // second failure.
            countDownTimer.cancel();

            mStatusCode = 4;
            LogUtil.w(TAG, "onAdInfoFailed:" + reason + "   " + errorMsg);

            callbackLoadFailed(mVideoEventListener, mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "errorCode:" + reason + "   errorMessage:" + errorMsg);
        }

        @Override
        public void onAdLoaded(String adId) {
            LogUtil.i(TAG, "onAdLoaded, but isTimeout?" + isTimeout);
            // The timer is cancelled before the flag is checked. If it already fired, the failure
            // stands and neither the loaded event nor the callback is sent.
            countDownTimer.cancel();

            if (!isTimeout) {
                mStatusCode = 2;

                //上报事件
                reportEvent("04");

                if (mVideoEventListener != null) {
                    mVideoEventListener.onAdLoaded(mOurBlockId);
                }
            }
        }
    }
}
