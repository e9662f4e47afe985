/*
 * Downloads a file to a local path with Android's DownloadManager and reports its status to a
 * KsyunFileDownloadStatus callback. downloadPlugin enqueues the request, keeps the id and callback
 * on the single shared instance, and registers a receiver for the download-complete broadcast. The
 * receiver then queries that id and forwards progress and state. A later downloadPlugin call
 * replaces the stored id and callback.
 */
package com.melsatix.ad.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * 文件下载管理器
 */
public class KsyunFileDownloader
{
    private static final String           TAG            = KsyunFileDownloader.class.getSimpleName();
    private              DownloadManager  downloadManager;
    private              KsyunFileDownloadStatus downloadStatus;
    /**
     * Registered in downloadPlugin, which must first set downloadManager, downloadId and
     * downloadStatus.
     */
    private              BroadcastReceiver      downloadReceiver         = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The query always uses the stored downloadId, so a completion broadcast for any
            // download triggers a status report for this one.
            queryDownloadStatus(downloadId, downloadStatus);
            // The receiver unregisters only when the broadcast names its own download; -1 is the
            // default when the extra is absent.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId)
            {
                context.unregisterReceiver(this);
            }
        }
    };
    private              long                   downloadId;


    private KsyunFileDownloader()
    {
    }

    //检查下载状态
    private void queryDownloadStatus(long downloadId, KsyunFileDownloadStatus downloadStatus)
    {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);//筛选下载任务，传入任务ID，可变参数
        Cursor c = downloadManager.query(query);
        // With no row for the id, moveToFirst is false and no callback fires.
        if (c.moveToFirst())
        {
            int bytesDLIdx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int bytesTLIdx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            long bytes_downloaded = c.getLong(bytesDLIdx);
            long bytes_total = c.getLong(bytesTLIdx);
            // A zero total is skipped to avoid dividing by zero. Multiplying before dividing keeps
            // integer precision, so 512 of 2048 bytes gives 51200 / 2048 = 25.
            if (bytes_total != 0)
            {
                int progress = (int) (bytes_downloaded * 100 / bytes_total);
                downloadStatus.downloadProgress(progress);
            }
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Log.i(TAG, " checkStatus status = " + status);
            switch (status)
            {
                case DownloadManager.STATUS_PAUSED:
                    //下载暂停
                    downloadStatus.onDownloadPause();
                    break;
                case DownloadManager.STATUS_PENDING:
                    downloadStatus.onDownloadPending();
                    //下载延迟
                    break;
                case DownloadManager.STATUS_RUNNING:
                    downloadStatus.onDownloadRunning();
                    //下载中
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载完成
                    downloadStatus.onDownloadSuccessful();
                    break;
                case DownloadManager.STATUS_FAILED:
                    downloadStatus.onDownloadFailed();
                    //下载失败
                    break;
                default:
                    break;
            }
        }
        c.close();
    }

    public static KsyunFileDownloader getInstance()
    {
        return instance;
    }

    /**
     * Created eagerly, so getInstance never returns null, and the private constructor keeps it the
     * only instance.
     */
    private static KsyunFileDownloader instance = new KsyunFileDownloader();

    public void downloadPlugin(Context mContext, String pluginUrl, String fileName, String pluginDestPath, KsyunFileDownloadStatus downloadStatus)
    {
        Log.d(TAG, "downloadPluginUrl: " + pluginUrl);
        Log.d(TAG, "downloadPluginDestPath: " + pluginDestPath);
        Log.d(TAG, "downloadPluginFileName: " + fileName);
        File file = new File(pluginDestPath);
        // Any existing file at the destination counts as a finished download: success is reported
        // and nothing is enqueued, without checking the file's contents.
        if (file.exists())
        {
            Log.d(TAG, fileName + "已存在");
            downloadStatus.onDownloadSuccessful();
            return;
        }
        try
        {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pluginUrl));
            request.setAllowedOverRoaming(false);
            //禁止漫游
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            //不显示通知
            request.setDestinationUri(Uri.fromFile(file));
            // Fetched before the receiver is registered, because queryDownloadStatus reads it.
            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = downloadManager.enqueue(request);
            this.downloadStatus = downloadStatus;
            mContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        catch (Exception e)
        {
            // A failure while building or enqueuing the request, such as a URL scheme the Request
            // constructor rejects, is reported as a failed download rather than thrown.
            e.printStackTrace();
            downloadStatus.onDownloadFailed();
        }
    }

}
