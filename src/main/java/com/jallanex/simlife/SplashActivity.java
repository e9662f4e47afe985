/*
 * Runs the launch screen: it asks for runtime permissions where needed, starts the ad SDK, plays a
 * splash ad, then opens MainActivity and finishes. An SDK init error, a splash dismissal and a
 * splash failure all end in Next. A refused required permission instead opens the app's settings
 * page and closes without starting the game. The activity is its own splash-ad listener, so its
 * dismissal and failure callbacks drive the hand-off.
 */
package com.jallanex.simlife;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.ViewGroup;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixSplashAd;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements IValretixAdsListener {

    private final String TAG = "Splash";
    private ValretixSplashAd mValretixSplashAd;

    private List<String> mNeedRequestPMSList = new ArrayList<>();

    private static final int REQUEST_PERMISSIONS_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Runtime permissions start at API 23, the first level above LOLLIPOP_MR1; older devices
        // grant them at install and go straight to ad setup.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkAndRequestPermissions();
        } else {
            InitAds();
        }

    }

    /**
     * InitSplashAds runs only after the SDK reports success; an init error skips the splash and
     * moves straight on.
     */
    void InitAds()
    {
        //Init Valretix
        ValretixAds.init(this, ConstantData.APP_KEY, new ValretixAds.InitCallback() {
            @Override
            public void onSuccess() {
                InitSplashAds();
            }

            @Override
            public void onError(Throwable throwable) {
                Next();
            }
        });
    }

    void InitSplashAds()
    {
        Log.e(TAG,"InitSplashAds");
        ViewGroup container = this.findViewById(R.id.container);
        // The ad is placed in the layout's container view and reports to this activity, whose
        // onAdsDismissed and onAdsFailure both call Next.
        mValretixSplashAd = new ValretixSplashAd(this, container, ConstantData.OPEN_KEY, this);
    }

    void Next()
    {
        Intent it = new Intent();
        // 跳转到主界面
        it.setClass(this, MainActivity.class);
        startActivity(it);
        // finish removes the splash, so pressing back in the game does not return to it.
        finish();
    }

    @Override
    public void onAdsReady(String placeId) {
        Log.e(TAG,"onAdsReady:"+placeId);
    }

    @Override
    public void onAdsPresent(String placeId) {
        Log.e(TAG,"onAdsPresent:"+placeId);
    }

    @Override
    public void onAdsClick(String placeId) {
        Log.e(TAG,"onAdsClick:"+placeId);
    }

    @Override
    public void onAdsDismissed(String placeId, ValretixAds.FinishState state) {
        Log.e(TAG,"onAdsDismissed:"+placeId);
        Next();
    }

    @Override
    public void onAdsFailure(String placeId, ValretixAdsError error, String msg) {
        Log.e(TAG,"onAdsFailure:"+placeId+" s1:"+msg);
        Next();
    }


    /**
     * Collects each of the three permissions not yet granted and requests them all in one dialog;
     * when all are already granted, ad setup starts at once.
     */
    private void checkAndRequestPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED){
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED){
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (mNeedRequestPMSList.size() == 0) {
            InitAds();
        } else {
            ActivityCompat.requestPermissions(this,
                    mNeedRequestPMSList.toArray(new String[mNeedRequestPMSList.size()]), REQUEST_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_PERMISSIONS_CODE:
                // Only phone state and external storage are required here; Wi-Fi state is
                // requested, but its result does not block the start.
                if (hasNecessaryPMSGranted()) {
                    InitAds();
                } else {
                    // On refusal the user is sent to this app's system settings page and the
                    // splash closes, so the game does not start until the app is launched again.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    private boolean hasNecessaryPMSGranted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;
    }

}
