/*
 * Holds the application key and four placement identifiers that the splash and main activities
 * pass to the ad SDK.
 */
package com.jallanex.simlife;

public class ConstantData {

    public static final String APP_KEY = "YOUR_VALRETIX_APP_KEY";

    public static final String BANNER_KEY = "YOUR_BANNER_PLACEMENT_ID";

    public static final String INTER_KEY = "YOUR_INTERSTITIAL_PLACEMENT_ID";

    public static final String VIDEO_KEY = "YOUR_VIDEO_PLACEMENT_ID";

    public static final String OPEN_KEY = "YOUR_SPLASH_PLACEMENT_ID";


}
