/*
 * Immutable record of an ad slot id, an app name and an app package name, set once by the
 * constructor and read back through getters.
 */
package com.melsatix.ad.sdk;

public class DownLoadInfo
{

    private String adslotId;        // 广告位id
    private String apkName;         // 应用名称
    private String apkPackageName;  // 应用包名

    public DownLoadInfo(String adslotId, String apkName, String apkPackageName)
    {
        this.adslotId = adslotId;
        this.apkName = apkName;
        this.apkPackageName = apkPackageName;
    }

    public String getAdslotId()
    {
        return adslotId;
    }

    public String getApkName()
    {
        return apkName;
    }

    public String getApkPackageName()
    {
        return apkPackageName;
    }

    @Override
    public String toString()
    {
        // Null fields print as the text null inside the quotes, because string concatenation does
        // not check them.
        return "DownLoadInfo{" +
                "adslotId='" + adslotId + '\'' +
                ", apkName='" + apkName + '\'' +
                ", apkPackageName='" + apkPackageName + '\'' +
                '}';
    }
}
