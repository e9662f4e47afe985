package com.huawei.android.util;

/**
 * Plays a Huawei phone with a notch for MainActivityTest: such a phone holds this class.
 */
public class HwNotchSizeUtil {

    public static boolean hasNotchInScreen() {
        return true;
    }
}
