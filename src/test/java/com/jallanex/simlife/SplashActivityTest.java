/*
 * Checks SplashActivity's permission gate. With its permissions granted, it shows the splash ad in
 * R.id.container and moves on to MainActivity. A result that grants the two needed permissions is
 * enough even with the third denied, and a denied needed permission sends the user to this app's
 * settings page. Each path ends with the splash finishing.
 */
package com.jallanex.simlife;

import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static void assertStartedMainActivity(SplashActivity splash) {
        // Idles first so that ad answers posted on the main looper have run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedPermissionsShowTheSplashAdThenStartMainActivity() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_WIFI_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The splash ad's view is the container's only child.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.container)).getChildCount());
        assertStartedMainActivity(splash);
    }

    @Test
    public void theTwoRequiredPermissionsGrantedAtThePromptAreEnough() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // With nothing granted, all three permissions are asked for at once.
        assertEquals(3, request.requestedPermissions.length);

        // Granting on the application as well makes later permission checks agree with the results
        // passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED});
        assertStartedMainActivity(splash);
    }

    @Test
    public void aDeniedRequiredPermissionOpensThisAppsSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, ACCESS_WIFI_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();

        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PERMISSION_DENIED});
        // No idle is needed here: the settings intent is started within the result callback.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The data Uri names this app's package, so the settings page opens on it.
        assertEquals("package:com.jallanex.simlife", next.getDataString());
        assertTrue(splash.isFinishing());
    }
}
