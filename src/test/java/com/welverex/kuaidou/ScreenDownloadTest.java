package com.welverex.kuaidou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.clipboard.AppConfig;

/**
 * ScreenActivity reports by restarting itself with a "showToast" code. The codes are collected
 * here by value.
 */
public class ScreenDownloadTest extends AppTestBase {
    private final Map<String, Intent> codes = new HashMap<>();

    private void quickDownload(String text) {
        grantStorage();
        recordScans();
        setClipboard(text);
        codes.clear();
        // Giving the window focus is part of starting the quick download here.
        Robolectric.buildActivity(ScreenActivity.class).setup().windowFocusChanged(true);
        idle();
    }

    /**
     * Every started intent must target ScreenActivity. All of them are collected until the wanted
     * code has arrived.
     */
    private Intent result(String code) {
        waitFor(() -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                assertEquals(ScreenActivity.class.getName(), i.getComponent().getClassName());
                codes.put(i.getStringExtra("showToast"), i);
            }
            return codes.containsKey(code);
        });
        return codes.get(code);
    }

    /**
     * Opening the page with a reported intent shows that code's final toast.
     */
    private void comeBack(Intent result, String message) {
        Robolectric.buildActivity(ScreenActivity.class, result).setup();
        waitForToast(message);
    }

    @Test
    public void copiedLinkIsParsedDownloadedAndReported() throws Exception {
        put("/sc/v.mp4", new byte[5000]);
        put("/sc/v.html", "<html><title>Quick clip</title><video src=\"/sc/v.mp4\"></video></html>");
        // Text before the link is ignored, and the file is named after the page title.
        quickDownload("look " + SERVER + "/sc/v.html");
        // A video reports 1 then 3, a picture set 2 then 4, a hand-off 5, and a failure only 0.
        Intent done = result("3");
        result("1");
        assertEquals(Set.of("1", "3"), codes.keySet());
        File file = saved("快抖-视频")[0];
        assertEquals("Quick clip.mp4", file.getName());
        assertEquals(5000, file.length());
        assertEquals(List.of(file.getAbsolutePath()), scanned);
        comeBack(done, "视频下载成功♥♥♥♥♥♥");
        waitForCount(1);
    }

    @Test
    public void resultCodesFollowTheOutcome() throws Exception {
        put("/sc/p1.jpg", new byte[800]);
        put("/sc/p2.jpg", new byte[900]);
        put("/sc/set.html", "<html><img src=\"/sc/p1.jpg\"><img src='/sc/p2.jpg'></html>");
        quickDownload(SERVER + "/sc/set.html");
        comeBack(result("4"), "图集下载成功♥♥♥♥♥♥");
        assertEquals(Set.of("2", "4"), codes.keySet());
        assertEquals(2, saved("快抖-图片").length);

        // With MBOut at 0, even an 800-byte file is handed to DownloadManager.
        AppConfig.prefsEditor.putInt("MBOut", 0).commit();
        put("/sc/big.html", "<html><video src=\"/sc/p1.jpg\"></video></html>");
        quickDownload(SERVER + "/sc/big.html");
        comeBack(result("5"), "文件大于10MB（暂无法修改阈值大小），已提交系统托管下载♥♥♥♥♥♥");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(SERVER + "/sc/p1.jpg", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        put("/sc/empty.html", "<html><title>none</title></html>");
        quickDownload(SERVER + "/sc/empty.html");
        comeBack(result("0"), "执行失败，请重试、或在APP内下载查看原因");
        assertEquals(Set.of("0"), codes.keySet());
        // The set and the hand-off each count once. The failed link adds nothing.
        waitForCount(2);
    }

    @Test
    public void withoutALinkItSaysSo() {
        quickDownload("no address here");
        waitForToast("没有检测到网址链接");
        assertNull(nextStarted());
    }

    @Test
    public void afterTheTrialWithoutACardItRefuses() throws Exception {
        endTrial();
        AppConfig.prefsEditor.putInt("downCount", MainActivity.maxDownloadCount + 1).commit();
        quickDownload(SERVER + "/sc/v.html");
        waitForToast("需先确保APP内能下载，才可使用该快捷下载功能");
        // The refusal starts nothing, so no quick download runs.
        assertNull(nextStarted());
    }
}
