package com.jallanex.simlife;

import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the app's Android host here, and this class does the host's part. It
 * launches SplashActivity as the launcher does, with the permissions granted, follows the started
 * intent to MainActivity and makes the calls that the game's scripts make. The log goes to stdout,
 * so what Unity hears shows under the tag "Unity". Not a test: run it with
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_WIFI_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started: " + next.getComponent().getClassName());
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        game.InitVideoAds();
        idle();
        game.CheckVideoAds();
        game.ShowBannerAds();
        game.ShowInterAds();
        game.ShowVideoAds();
        idle();
        System.out.println("Interstitial open: " + ShadowDialog.getLatestDialog().isShowing());
        game.HideBannerAds();
        idle();
        game.CheckNotch();
        game.SendBroadCast(app.getCacheDir() + "/capture.png");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        game.showToast("Saved");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        game.PushNotices("Your plants need water");
        for (Notification notice : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification: " + notice.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
