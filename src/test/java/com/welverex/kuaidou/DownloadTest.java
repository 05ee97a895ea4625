package com.welverex.kuaidou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.clipboard.AppConfig;
import app.clipboard.DownloadHelper;

/**
 * Each test serves a page and its media from the test server, copies the link to the clipboard and
 * drives the main screen's download button.
 */
public class DownloadTest extends AppTestBase {
    private static final String VIDEO_OK = "视频下载完成了✔✔✔ 已存入相册♥♥♥♥♥♥";
    private MainActivity main;

    /**
     * Storage, scan recording, the tutorial flag and the clipboard are all set before startMain,
     * so the activity already finds them when it starts. With a null html the path is never
     * served, which produces the network-failure case.
     */
    private void open(String path, String html) throws Exception {
        grantStorage();
        recordScans();
        tutorialSeen();
        if (html != null) put(path, html);
        setClipboard(SERVER + path);
        main = startMain();
    }

    /**
     * The video is linked relatively and the mp3 absolutely. The mp3 exists only when a test
     * serves it itself.
     */
    private void openVideo(String name, byte[] data) throws Exception {
        put("/dl/" + name + ".mp4", data);
        open("/dl/" + name + ".html", "<html><title>Clip " + name + "</title><video src=\"" + name + ".mp4\"></video>"
                + "<audio src='/dl/" + name + ".mp3'></html>");
    }

    /**
     * The last download time is reset before every click, so an earlier click's timestamp cannot
     * decide whether this one runs.
     */
    private void click() {
        MainActivity.lastDownloadTime = 0L;
        main.executeDownButton.performClick();
    }

    @Test
    public void copiedVideoLinkIsSavedScannedAndCounted() throws Exception {
        // 150 KiB shows up as a dialog max and progress of 150, so progress is counted in KiB. One
        // non-zero byte means the content check cannot pass on a file of zeros.
        byte[] data = new byte[150 * 1024];
        data[7] = 42;
        openVideo("v1", data);
        click();
        waitForToast(VIDEO_OK);
        File[] files = saved("快抖-视频");
        assertEquals(1, files.length);
        assertArrayEquals(data, Files.readAllBytes(files[0].toPath()));
        assertEquals(files[0].getAbsolutePath(), scanned.get(0));
        waitForCount(1);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(150, dialog.getMax());
        assertEquals(150, dialog.getProgress());
        assertFalse(dialog.isShowing());
        // With clearClip off, the copied link stays on the clipboard after the download.
        assertEquals(SERVER + "/dl/v1.html", clipboard());
    }

    @Test
    public void fileSavedBeforeTheScannerConnectsStillCountsAsSaved() throws Exception {
        grantStorage();
        put("/dl/early.mp4", new byte[2048]);
        // The scanner connection here is never connected, yet downloadFile still returns 1 and the
        // file is on disk.
        MyApplication.mediaScanner = new MediaScannerConnection(app, null);
        assertEquals(1, DownloadHelper.downloadFile(SERVER + "/dl/early.mp4", true, "early", null));
        assertEquals(1, saved("快抖-视频").length);
    }

    @Test
    public void pictureSetSavesEveryImage() throws Exception {
        StringBuilder page = new StringBuilder("<html><title>Set</title>");
        for (int i = 1; i <= 3; i++) {
            put("/dl/p" + i + ".jpg", new byte[1000 * i]);
            page.append("<img src=\"/dl/p").append(i).append(".jpg\">");
        }
        open("/dl/set.html", page.toString());
        click();
        waitForToast("图集下载完成了✔✔✔ 已存入相册♥♥♥♥♥♥");
        assertEquals(3, saved("快抖-图片").length);
        assertEquals(3, scanned.size());
        waitForCount(1);
    }

    @Test
    public void audioAndDescriptionFollowTheSettings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] audio = new byte[30000];
        put("/dl/v2.mp3", audio);
        openVideo("v2", new byte[2000]);
        AppConfig.prefsEditor.putBoolean("clearClip", true).commit();
        click();
        // clearClip leaves a single space on the clipboard rather than an empty one.
        waitFor(() -> " ".equals(clipboard()));
        // The mp3 is served, but downMusic is off, so no audio is saved.
        assertEquals(0, saved("快抖-音频").length);
        AppConfig.prefsEditor.putBoolean("copyDesc", true).putBoolean("downMusic", true).commit();
        click();
        waitFor(() -> "Clip v2".equals(clipboard()));
        waitFor(() -> saved("快抖-音频").length == 1 && saved("快抖-音频")[0].length() == audio.length);
        assertTrue(saved("快抖-音频")[0].getName().endsWith(".mp3"));
        // Each click saves the video again, giving two files.
        assertEquals(2, saved("快抖-视频").length);
    }

    @Test
    public void videoOverTheSizeSettingGoesToSystemDownloads() throws Exception {
        // With MBOut at 1, a video of 10 MiB plus one byte goes to DownloadManager under its
        // original URL. The toast reports it as 10 MB and nothing is saved locally.
        AppConfig.prefsEditor.putInt("MBOut", 1).commit();
        openVideo("big", new byte[10 * 1024 * 1024 + 1]);
        click();
        waitForToast("该视频资源 10 MB，大文件资源" + AppConfig.systemDownloadMsg);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitForCount(1);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(SERVER + "/dl/big.mp4", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(0, saved("快抖-视频").length);
    }

    @Test
    public void unparsableLinksAnswerWithTheirFailure() throws Exception {
        open("/dl/empty.html", "<html><title>Nothing</title><p>text only</p></html>");
        click();
        // The link is added to seenItems even when parsing finds nothing. Neither failure raises
        // downCount.
        waitFor(() -> AppConfig.seenItems.contains(SERVER + "/dl/empty.html"));
        waitForToast(MainActivity.downloadErrorMsg);
        open("/dl/gone.html", null);
        click();
        waitForToast("网络连接失败，请检查你的网络是否可用");
        assertEquals(0, saved("快抖-视频").length);
        assertEquals(0, AppConfig.prefs.getInt("downCount", 0));
    }

    @Test
    public void afterTheTrialOnlyDownloadsUpToTheLimitPass() throws Exception {
        endTrial();
        // At exactly maxDownloadCount one more download is allowed, bringing the count to max+1.
        // The next click is refused.
        AppConfig.prefsEditor.putInt("downCount", MainActivity.maxDownloadCount).commit();
        openVideo("v3", new byte[2000]);
        click();
        waitForToast(VIDEO_OK);
        waitForCount(MainActivity.maxDownloadCount + 1);
        click();
        waitForToast(AppConfig.trialExpiredMsg);
        assertEquals(1, saved("快抖-视频").length);
    }

    @Test
    public void phoneClockMoreThanADayOffIsRefused() throws Exception {
        openVideo("v4", new byte[2000]);
        // Waits until serverTimestamp has moved off -13, so the value set below is not replaced by
        // the one fetched at start.
        waitFor(() -> MainActivity.serverTimestamp != -13L);
        // A 23-hour offset still downloads. A 30-hour offset is refused, and the message gives it
        // as 30 hours 0 minutes against a 24-hour limit.
        MainActivity.serverTimestamp = System.currentTimeMillis() + 23L * 3600 * 1000;
        click();
        waitForToast(VIDEO_OK);
        MainActivity.serverTimestamp = System.currentTimeMillis() - 30L * 3600 * 1000;
        click();
        waitForToast("拒绝请求！本地时间比标准时间快30小时0分钟；误差大于24小时；请将你的手机设置成标准时间后重试");
        assertEquals(1, saved("快抖-视频").length);
    }

    @Test
    public void blacklistedDeviceGetsTheOverduePage() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dl-blacklisted");
        http("POST", "/_test/blacklist?device=" + DownloadHelper.getDeviceId(), null);
        openVideo("v5", new byte[2000]);
        waitFor(() -> MainActivity.blacklistHit && System.currentTimeMillis() - MyApplication.lastCheckTime >= 100L);
        click();
        waitForToast(AppConfig.trialExpiredMsg);
        Intent next;
        // Other activities may start first, so intents are skipped until the overdue page appears.
        do next = nextStarted(); while (!OverdueActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(0, saved("快抖-视频").length);
    }
}
