/*
 * Drives MainActivity under Robolectric with the calls the game's scripts make and checks what
 * each leaves behind: the banner container and its visibility, an interstitial dialog, messages
 * logged under the tag Unity, a toast with a media-scan broadcast, and a notification. Ad answers
 * arrive as posts on the main looper, so tests idle it before checking.
 */
package com.jallanex.simlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    private static void idle() {
        // Runs every message queued on the main looper, which is where the ad SDK's load and show
        // answers arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game heard, read from the Unity stand-in's log, and then forgotten. */
    private static List<String> unityHeard() {
        List<String> heard = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            heard.add(item.msg);
        }
        // Clearing makes the next read start empty, so a check for the absence of a message sees
        // only that call's output.
        ShadowLog.clear();
        return heard;
    }

    private FrameLayout bannerLayout() {
        // Takes the last child of the content view, so it relies on the banner container being
        // added after the game view.
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void theGameViewIsTheContentView() {
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void bannerShowsAtTheBottomCentreHidesAndShowsAgainOnce() {
        activity.InitVideoAds();
        idle();
        activity.ShowBannerAds();
        idle();
        FrameLayout layout = bannerLayout();
        // The banner container sits at the bottom centre, and one ad view is inside it once the
        // load has arrived.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity);
        assertEquals(1, layout.getChildCount());

        activity.HideBannerAds();
        idle();
        assertEquals(View.INVISIBLE, layout.getVisibility());

        // Showing a second time makes the container visible again without adding a second ad view,
        // so the count stays one.
        activity.ShowBannerAds();
        idle();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void aBannerRequestedBeforeItLoadedIsAttachedOnLoad() {
        // Before InitVideoAds has run, asking for a banner makes the empty container but has
        // nothing loaded to put in it.
        activity.ShowBannerAds();
        idle();
        assertEquals(0, bannerLayout().getChildCount());

        // Once initialisation and the load answer run on idle, the pending request is met: the ad
        // is attached and shown.
        activity.InitVideoAds();
        idle();
        assertEquals(1, bannerLayout().getChildCount());
        assertEquals(View.VISIBLE, bannerLayout().getVisibility());
    }

    @Test
    public void showInterAdsOpensTheAd() {
        activity.InitVideoAds();
        activity.ShowInterAds();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoReportsReadyAndThenCompletion() {
        activity.InitVideoAds();
        idle();
        activity.CheckVideoAds();
        assertEquals(Collections.singletonList("ADS_MANAGER.VideoAdsReady()"), unityHeard());

        // Showing reports completion and then ready again, and the list asserts that order.
        activity.ShowVideoAds();
        idle();
        assertEquals(Arrays.asList("ADS_MANAGER.VideoAdsComplete()", "ADS_MANAGER.VideoAdsReady()"), unityHeard());
    }

    @Test
    public void screenCaptureToastsAndAsksTheMediaScannerForTheFile() {
        activity.SendBroadCast("/sdcard/Pictures/capture.png");
        assertEquals("Screen Captured", ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/Pictures/capture.png")), scan.getData());
    }

    @Test
    public void checkNotchAnswersByMaker() {
        // Each maker is checked in turn: on Xiaomi the answer follows the ro.miui.notch property,
        // and with 0 nothing at all is sent.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        activity.CheckNotch();
        assertEquals(Collections.singletonList("CheckNotch.DoHaveNotch(YES)"), unityHeard());
        ShadowSystemProperties.override("ro.miui.notch", "0");
        activity.CheckNotch();
        assertEquals(Collections.emptyList(), unityHeard());

        // On Huawei the test copy of HwNotchSizeUtil reports a notch.
        ShadowBuild.setManufacturer("HUAWEI");
        activity.CheckNotch();
        assertEquals(Collections.singletonList("CheckNotch.DoHaveNotch(YES)"), unityHeard());

        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        activity.CheckNotch();
        assertEquals(Collections.singletonList("CheckNotch.DoHaveNotch(YES)"), unityHeard());

        // A maker with no check of its own gets DontKnowHasNotchOrNot instead.
        ShadowBuild.setManufacturer("samsung");
        activity.CheckNotch();
        assertEquals(Collections.singletonList("CheckNotch.DontKnowHasNotchOrNot(YES)"), unityHeard());
    }

    @Test
    public void pushNoticesPostsANotificationWithTheTip() {
        activity.PushNotices("Your plants need water");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals("Your plants need water",
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
    }
}
