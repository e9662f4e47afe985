/*
 * Checks KsyunFileDownloader.downloadPlugin against Robolectric's DownloadManager. A file already
 * on disk is reported successful with nothing queued. A queued download reports its progress and
 * then its status each time the completion broadcast arrives. Every callback is recorded as a
 * short string, so a test compares the exact sequence.
 */
package com.melsatix.ad.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KsyunFileDownloaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager downloadManager = context.getSystemService(DownloadManager.class);
    private final File plugin = new File(context.getCacheDir(), "plugin.apk");
    private final List<String> heard = new ArrayList<>();
    /**
     * Records each callback in call order; progress is written as a percentage string.
     */
    private final KsyunFileDownloadStatus status = new KsyunFileDownloadStatus() {
        public void downloadProgress(int progress) { heard.add(progress + "%"); }
        public void onDownloadPause() { heard.add("paused"); }
        public void onDownloadPending() { heard.add("pending"); }
        public void onDownloadRunning() { heard.add("running"); }
        public void onDownloadSuccessful() { heard.add("successful"); }
        public void onDownloadFailed() { heard.add("failed"); }
    };

    private void downloadPlugin() {
        KsyunFileDownloader.getInstance().downloadPlugin(context, "http://localhost/plugin.apk", "plugin.apk",
                plugin.getPath(), status);
    }

    private ShadowDownloadManager.ShadowRequest download() {
        downloadPlugin();
        // Exactly one request must be enqueued; the shadow request lets the test set its status
        // and sizes.
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        return shadowOf(shadowOf(downloadManager).getRequest(0));
    }

    private List<String> complete(ShadowDownloadManager.ShadowRequest request, int state, long bytesSoFar) {
        request.setStatus(state);
        request.setBytesSoFar(bytesSoFar);
        // The completion broadcast, delivered by idling the main looper, triggers the report
        // checked here; heard is then copied and cleared so each call sees only its own callbacks.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> answer = new ArrayList<>(heard);
        heard.clear();
        return answer;
    }

    @Test
    public void anExistingFileIsSuccessfulWithNothingEnqueued() throws Exception {
        plugin.createNewFile();
        downloadPlugin();
        assertEquals(Collections.singletonList("successful"), heard);
        assertEquals(0, shadowOf(downloadManager).getRequestCount());
    }

    @Test
    public void anEnqueuedDownloadReportsItsProgressAndStatus() {
        ShadowDownloadManager.ShadowRequest request = download();
        // With 400 bytes in total, 100 bytes so far gives 25% and 400 gives 100%; progress comes
        // before the status callback.
        request.setTotalSize(400);
        assertEquals(Arrays.asList("25%", "running"), complete(request, DownloadManager.STATUS_RUNNING, 100));
        assertEquals(Arrays.asList("100%", "successful"), complete(request, DownloadManager.STATUS_SUCCESSFUL, 400));
    }

    @Test
    public void aFailedDownloadOfUnknownSizeReportsOnlyFailed() {
        // With no total size set and no bytes, no progress is reported, only the failure.
        assertEquals(Collections.singletonList("failed"), complete(download(), DownloadManager.STATUS_FAILED, 0));
    }
}
