/*
 * Checks that DownLoadInfo's toString shows slot id, app name and package name, each quoted, in
 * constructor order.
 */
package com.melsatix.ad.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DownLoadInfoTest {

    @Test
    public void toStringNamesTheSlotAndTheApp() {
        assertEquals("DownLoadInfo{adslotId='slot7', apkName='Garden', apkPackageName='com.example.garden'}",
                new DownLoadInfo("slot7", "Garden", "com.example.garden").toString());
    }
}
