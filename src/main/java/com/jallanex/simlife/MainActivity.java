/*
 * Hosts the Unity player and runs banner, interstitial and rewarded-video ads for it, plus
 * screenshot, notification and notch helpers. The public ad methods only post a message code to
 * the handler, which then runs the matching MainUI method on the main thread. InitVideoAds must
 * run before any video or interstitial call, because it creates the ad objects those methods use.
 * Results go back to Unity through UnitySendMessage to the ADS_MANAGER and CheckNotch objects. The
 * show-banner flag is shared between show and hide requests and the banner load callback.
 */
package com.jallanex.simlife;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixBannerAd;
import com.valretix.ValretixInterstitialAd;
import com.valretix.ValretixSplashAd;
import com.valretix.ValretixVideoAd;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainActivity extends UnityPlayerActivity {

    private static final String TAG = "SIMLIFE";

    /**
     * Message codes start at 16 and count up, so the six codes run from 16 to 21.
     */
    private static final int MSG_CREATE_BANNER = 16;
    private static final int MSG_HIDE_BANNER = MSG_CREATE_BANNER + 1;
    private static final int MSG_SHOW_FLASHAD = MSG_CREATE_BANNER + 2;
    private static final int MSG_SHOW_INTERAD = MSG_CREATE_BANNER + 3;
    private static final int MSG_SHOW_VIDEOAD = MSG_CREATE_BANNER + 4;
    private static final int MSG_REFRESH_BANNER = MSG_CREATE_BANNER + 5;

    /**
     * True from a show request until a hide request; the banner load callback reads it to show a
     * banner that finished loading after the request was made.
     */
    private boolean isTimeToShowBannerAds = false;

    /**
     * Created by InitVideoAds through InitAds; the show and check methods below assume that has
     * already happened.
     */
    private ValretixInterstitialAd mValretixInterstitialAd;
    private ValretixBannerAd mValretixBannerAd;
    private ValretixVideoAd mValretixVideoAd;
    private ValretixSplashAd mSplashAd;
    /**
     * Created by the first banner show request and kept afterwards; hiding only changes its
     * visibility.
     */
    private FrameLayout mBannerLayout;

    private static final String ADS_MANAGER_NAME = "ADS_MANAGER";

    private static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;
    private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;

    /**
     * A Handler built without a looper argument binds to the thread that constructs the activity,
     * which is the main thread, so every queued message runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CREATE_BANNER:
                    ShowBannerAdsMainUI();
                    break;

                case MSG_HIDE_BANNER:
                    HideBannerAdsMainUI();
                    break;

                case MSG_SHOW_INTERAD:
                    ShowInterAdsMainUI();
                    break;

                case MSG_SHOW_VIDEOAD:
                    ShowVideoAdsMainUI();
                    break;

                case MSG_REFRESH_BANNER:
                    //update the Banner bmp
                    RefreshBannerAds((Bitmap) msg.obj);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initOpenAds() {
        // The container's onLayout is empty, so it positions no children itself; it is added on
        // top of the content view at wrap-content size and handed to the splash ad.
        ViewGroup adContainer = new ViewGroup(this) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {

            }
        };

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addContentView(adContainer, params);
        // Every listener callback here is empty, so no outcome of this splash ad reaches the game.
        mSplashAd = new ValretixSplashAd(this, adContainer, ConstantData.OPEN_KEY, new IValretixAdsListener() {
            @Override
            public void onAdsReady(String placeId) {
            }

            @Override
            public void onAdsPresent(String placeId) {
            }

            @Override
            public void onAdsClick(String placeId) {

            }

            @Override
            public void onAdsDismissed(String placeId, ValretixAds.FinishState state) {
            }

            @Override
            public void onAdsFailure(String placeId, ValretixAdsError error, String msg) {
            }
        });
    }
    /**
     * InitAds first creates the interstitial and the banner and starts the banner load; then the
     * rewarded video is created with a listener that reports to Unity. Call this once, before any
     * Show or Check method.
     */
    public void InitVideoAds(){
        InitAds();
        IValretixAdsListener videoAdsListener = new IValretixAdsListener() {
            @Override
            public void onAdsReady(String placeId) {
                Log.e("SimLife","AdsReady:"+placeId);
                // Tells the ADS_MANAGER object in Unity that a video can be shown now.
                UnityPlayer.UnitySendMessage(ADS_MANAGER_NAME, "VideoAdsReady", "");
            }

            @Override
            public void onAdsPresent(String placeId) {
                Log.e("SimLife","AdsPresent:"+placeId);
            }

            @Override
            public void onAdsClick(String placeId) {
                Log.e("SimLife","AdsClick:"+placeId);
            }

            @Override
            public void onAdsDismissed(String placeId, ValretixAds.FinishState state) {
                Log.e("SimLife","AdsDismissed:"+placeId);
                Log.e("SimLife","The FinishState:"+state);
                // Only a fully watched video sends VideoAdsComplete, so a reward tied to that
                // message is not granted for a video closed early.
                if (state == ValretixAds.FinishState.COMPLETED) {
                    // Video playback is complete
                    Log.e("SimLife","video completed");
                    UnityPlayer.UnitySendMessage(ADS_MANAGER_NAME, "VideoAdsComplete", "");
                } else {
                    // Video is not complete
                    Log.e("SimLife","video not completed");
                }

                // Readiness is checked again after each dismissal, so Unity learns right away that
                // another video is available without calling CheckVideoAds.
                if (mValretixVideoAd.isReady(ConstantData.VIDEO_KEY)){
                    UnityPlayer.UnitySendMessage(ADS_MANAGER_NAME, "VideoAdsReady", "");
                }
                Log.e("SimLife",mValretixVideoAd.isReady(ConstantData.VIDEO_KEY)?"The AdsReady":"The Ads Not Ready");
            }

            @Override
            public void onAdsFailure(String placeId, ValretixAdsError error, String msg) {
            }
        };

        mValretixVideoAd = new ValretixVideoAd(this, videoAdsListener);
    }

    /**
     * Sends VideoAdsReady only when a video is ready; when none is ready, nothing is sent at all.
     */
    public void CheckVideoAds(){
        if (mValretixVideoAd.isReady(ConstantData.VIDEO_KEY)){
            UnityPlayer.UnitySendMessage(ADS_MANAGER_NAME, "VideoAdsReady", "");
        }
    }

    private void InitAds() {
        Log.e(TAG,"InitAds");
        mValretixInterstitialAd = new ValretixInterstitialAd(this);
        mValretixBannerAd = ValretixBannerAd.create(this,ConstantData.BANNER_KEY);
        mValretixBannerAd.loadAd(new ValretixBannerAd.AdLoadListener() {
            @Override
            public void onAdLoaded(String placeId) {
                // This handles a show request made before the banner finished loading, because the
                // flag is still set. If a hide request came in between, the flag is cleared and
                // the loaded banner stays off-screen.
                if (isTimeToShowBannerAds) {
                    ShowBannerAdsMainUI();
                }
            }

            @Override
            public void onAdLoadFailed(String placeId, int code, String msg) {
                Log.e(TAG, "Banner Ads Load Failed s"+placeId+" i:"+code+" s1:"+msg);
            }
        });
    }

    /**
     * Does nothing when no interstitial is ready, and Unity is not told about it.
     */
    public void ShowInterAdsMainUI() {
        if (mValretixInterstitialAd.isReady(ConstantData.INTER_KEY)) {
            mValretixInterstitialAd.show(this, ConstantData.INTER_KEY);
        }
    }

    public void ShowVideoAdsMainUI() {
        if (mValretixVideoAd.isReady(ConstantData.VIDEO_KEY)) {
            mValretixVideoAd.show(this, ConstantData.VIDEO_KEY);
        }
    }

    private void RefreshBannerAds(Bitmap bmp) {

    }

    public void ShowBannerAdsMainUI() {
        isTimeToShowBannerAds = true;

        Log.e(TAG,"ShowBannerAdsMainUI");
        // The banner is attached once, the first time it is ready while a show request stands;
        // later calls just toggle visibility.
        if (mBannerLayout == null) {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            mBannerLayout = new FrameLayout(this);
            this.addContentView(mBannerLayout, param);
            Log.e(TAG,"Create LayoutFrame");
        }
        Log.e(TAG, (mValretixBannerAd == null ? "mValretixBannerAd is init failed" : "mValretixBannerAd is exist"));
        if (mValretixBannerAd != null) {
            Log.e(TAG,(mValretixBannerAd.isReady()?"Banner Ads is Ready":"Banner Ads Not Ready"));
        }
        // The child-count check stops the banner from being attached twice. If the banner is not
        // ready yet, the empty layout is still made visible, and the load callback calls this
        // method again later to fill it.
        if (mValretixBannerAd != null && mValretixBannerAd.isReady() && mBannerLayout.getChildCount() == 0) {
            Log.e(TAG, "Add banner to view");
            mValretixBannerAd.showAd(mBannerLayout);
        }
        Log.e(TAG, "set layout visible");
        mBannerLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Clearing the flag stops a banner that finishes loading later from being shown; INVISIBLE
     * keeps the layout and banner attached, so the next show only has to flip visibility.
     */
    public void HideBannerAdsMainUI() {
        isTimeToShowBannerAds = false;
        Log.e(TAG,"HideBannerAdsMainUI");
        if (mBannerLayout != null) {
            mBannerLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the show flag before the activity is torn down, so a late banner load does not
        // try to attach to it.
        HideBannerAdsMainUI();
        super.onDestroy();
    }

    /**
     * These four entry points only queue a message, so the view and ad work runs on the main
     * thread no matter which thread calls them.
     */
    public void ShowBannerAds() {
        handler.sendEmptyMessage(MSG_CREATE_BANNER);
    }

    public void HideBannerAds() {
        handler.sendEmptyMessage(MSG_HIDE_BANNER);
    }

    public void ShowInterAds() {
        handler.sendEmptyMessage(MSG_SHOW_INTERAD);
    }

    public void ShowVideoAds() {
        handler.sendEmptyMessage(MSG_SHOW_VIDEOAD);
    }

    /**
     * The toast is shown before the scan is requested, so it does not confirm that the file at the
     * path exists.
     */
    public void SendBroadCast(String sImgPath) {
        showToast("Screen Captured");
        //发送广播：刷新相册
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(sImgPath))));
    }

    public void PushNotices(String tips) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel; its id and name are both TAG, and creating
        // it again on later calls does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, TAG);
        } else {
            builder = new Notification.Builder(this);
        }
        // The fixed id 1 makes each new notice replace the previous one instead of stacking.
        manager.notify(1, builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentText(tips).build());
    }

    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Looks for a notch through each manufacturer's own API, matching the upper-cased manufacturer
     * name by substring. Only a positive result sends DoHaveNotch. A known brand with no notch, or
     * a failed lookup, sends nothing, and any other manufacturer gets DontKnowHasNotchOrNot.
     */
    public void CheckNotch() {
        boolean bHasNotch = false;

        String phoneModel = Build.MANUFACTURER;
        System.out.println("The PhoneModel is:" + phoneModel);
        phoneModel = phoneModel.toUpperCase();

        if (phoneModel.contains("HUAWEI")) {

            try {
                Class<?> clazz = getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = clazz.getMethod("hasNotchInScreen");
                // The result is read through toString, so any value whose text is "true", in any
                // letter case, counts as a notch.
                Object obj = get.invoke(clazz);
                if (obj != null) {
                    bHasNotch = obj.toString().toUpperCase().equals("TRUE");
                }

            } catch (NoSuchMethodException e) {
                // Any reflection failure leaves bHasNotch false, so nothing is sent to Unity for
                // this phone.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (phoneModel.contains("XIAOMI")) {// 判断是否是小米手机

            try {
                // 通过反射获取系统的硬件信息
                Class<?> clazz = getClassLoader().loadClass("android.os.SystemProperties");
                Method get = clazz.getMethod("get", new Class<?>[] { String.class });

                // The property value "1" means a notch; any other value counts as no notch.
                Object obj = get.invoke(clazz, new Object[] { "ro.miui.notch" });
                if (obj != null) {
                    if("1".equals(obj))
                    {
                        bHasNotch = true;
                    } else {
                        bHasNotch = false;
                    }

                    Log.e("XIAOMI","The notch check result is:"+obj);
                    Log.e("XIAOMI",bHasNotch?"This phone do have notch":"This phone don't have notch");
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (phoneModel.contains("OPPO")) {// 判断是否是OPPO手机
            // OPPO刘海屏判断
            bHasNotch = getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");

        } else if (phoneModel.contains("VIVO")) {// 判断是否是VIVO手机
            // VIVO刘海屏判断

            try {
                // 通过反射获取系统的硬件信息
                Class<?> clazz = getClassLoader().loadClass("android.util.FtFeature");
                // The VIVO check passes the NOTCH_IN_SCREEN_VIVO flag to isFeatureSupport and
                // reads the result through toString, as in the Huawei branch.
                Method get = clazz.getMethod("isFeatureSupport", new Class[] { int.class });
                Object obj = get.invoke(clazz, new Object[] { NOTCH_IN_SCREEN_VIVO });
                if (obj != null) {
                    if (obj.toString().toUpperCase().equals("TRUE"))
                    {
                        // 有刘海
                        bHasNotch = true;
                    } else {
                        // 木有刘海
                        bHasNotch = false;
                    }
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {

            // Manufacturers without a lookup get an explicit don't-know message instead of
            // silence.
            NoticeDefault();

        }

        if (bHasNotch)
        {
            UnityPlayer.UnitySendMessage("CheckNotch", "DoHaveNotch", "YES");
        }
    }


    void NoticeDefault() {
        UnityPlayer.UnitySendMessage("CheckNotch", "DontKnowHasNotchOrNot", "YES");
    }
}
