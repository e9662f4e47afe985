/*
 * Callbacks through which a download reports its percent progress and each change of status.
 */
package com.melsatix.ad.sdk.util;

/**
 * 文件下载状态回调
 */
public interface KsyunFileDownloadStatus
{
    void downloadProgress(int progress);

    void onDownloadPause();

    void onDownloadPending();

    void onDownloadRunning();

    void onDownloadSuccessful();

    void onDownloadFailed();
}
