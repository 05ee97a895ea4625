/*
 * Shows a transparent, full-width, content-height window that reports a download or parse outcome
 * and then closes, or stays open as a landing page when no known outcome is passed. onCreate sets
 * up the window and finds messageView, and onResume reads the "showToast" intent extra on each
 * resume. Each known code shows a toast and submits a log through DownloadHelper, and the success
 * codes may also vibrate and increment the download count. After the switch, every resume swaps in
 * a fresh ScreenFocusListener on the decor view.
 */
package com.welverex.kuaidou;

import android.app.Activity;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.clipboard.AppConfig;
import app.clipboard.ScreenFocusListener;
import app.clipboard.DownloadHelper;

import java.util.concurrent.atomic.AtomicReference;

public class ScreenActivity extends Activity {
    /**
     * Both holders start as empty strings, so get() returns "" rather than null until a value is
     * set; nothing in this class reads or writes them.
     */
    public final AtomicReference<String> pendingText = new AtomicReference<>("");
    public final AtomicReference<String> lastText = new AtomicReference<>("");
    /**
     * Static, so it is shared by every instance; it stays null unless assigned, and this class
     * never assigns it.
     */
    public static ClipboardManager clipboardManager = null;
    public TextView messageView = null;
    /**
     * Kept so that onResume can unregister the previous listener before adding a new one.
     */
    private ScreenFocusListener focusListener = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 宽度铺满屏幕，高度包裹内容
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setDimAmount(0.0F); // 设置背景透明
        // The mask equals the value, so only these three bits change. FLAG_NOT_TOUCH_MODAL lets
        // touches outside this window's bounds reach the windows behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); // 设置触摸穿透
        setContentView(R.layout.activity_screen);
        messageView = findViewById(R.id.textView);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 获取传递过来的数据
        String flag = getIntent().getStringExtra("showToast");
        // A missing extra is mapped to "", because a string switch on null would throw
        // NullPointerException; "" then falls through to default.
        switch (flag != null ? flag : ""){
            case "1": // 视频解析成功，即将下载
                DownloadHelper.showToast(getApplicationContext(), "视频解析成功，即将下载");
                DownloadHelper.submitLog("视频解析成功，即将下载", "[===视频解析成功，即将下载===]");
                this.finish();
                break;
            case "2": // 图集解析成功，即将下载
                DownloadHelper.showToast(getApplicationContext(), "图集解析成功，即将下载");
                DownloadHelper.submitLog("图集解析成功，即将下载", "[===图集解析成功，即将下载===]");
                this.finish();
                break;
            case "3": // 下载成功
                // Vibration happens only when the "vibrate" preference is true, for "vibMS"
                // milliseconds (500 if unset). SettingActivity sets "vibrate" to true when "VIBR"
                // is on.
                if (AppConfig.prefs.getBoolean("vibrate",false)){
                    MyApplication.vibrator.vibrate(AppConfig.prefs.getInt("vibMS",500));
                }
                DownloadHelper.showToast(getApplicationContext(), "视频下载成功♥♥♥♥♥♥");
                DownloadHelper.submitLog("视频下载成功", "[===下载成功===]:[下载类型:allvideo]");
                // Only codes 3, 4, 5 and 7 increment the download count; the failure codes 0, 6
                // and 8 and the parse codes 1 and 2 do not.
                DownloadHelper.incrementDownloadCount();
                this.finish();
                break;
            case "4": // 下载成功
                if (AppConfig.prefs.getBoolean("vibrate",false)){
                    MyApplication.vibrator.vibrate(AppConfig.prefs.getInt("vibMS",500));
                }
                DownloadHelper.showToast(getApplicationContext(), "图集下载成功♥♥♥♥♥♥");
                DownloadHelper.submitLog("图集下载成功", "[===下载成功===]:[下载类型:allphoto]");
                DownloadHelper.incrementDownloadCount();
                this.finish();
                break;
            case "5": // 文件超过10m，不在应用内下载，直接使用系统下载
                if (AppConfig.prefs.getBoolean("vibrate",false)){
                    MyApplication.vibrator.vibrate(AppConfig.prefs.getInt("vibMS",500));
                }
                DownloadHelper.showToast(getApplicationContext(), "文件大于10MB（暂无法修改阈值大小），已提交系统托管下载♥♥♥♥♥♥");
                DownloadHelper.submitLog("文件过大，已提交系统托管下载", "[===下载成功===]:[下载类型:systemDown]");
                DownloadHelper.incrementDownloadCount();
                this.finish();
                break;
            case "6": // 下载失败
                DownloadHelper.showToast(getApplicationContext(), "下载出错，请重试、或在APP内下载查看原因。PS：部分机型会禁止处于后台的APP进行文件读写，可检查相应权限");
                DownloadHelper.submitLog("下载出错，请重试、或在APP内下载查看原因", "[===下载出错，请重试、或在APP内下载查看原因===]");
                this.finish();
                break;
            case "8": // 解析失败
                DownloadHelper.showToast(getApplicationContext(), "解析失败！请重试，或更换链接重试，务必确保链接有效！请检查视频是否还存在？短视频APP缓存会导致视频还能播放的假象，用浏览器打开链接可实时验证作品是否还存在？");
                DownloadHelper.submitLog("解析失败！请重试", "[===解析失败！请重试===]");
                this.finish();
                break;
            case "0":
                DownloadHelper.showToast(getApplicationContext(), "执行失败，请重试、或在APP内下载查看原因");
                DownloadHelper.submitLog("执行失败，请重试、或在APP内下载查看原因", "[===执行失败，请重试、或在APP内下载查看原因===]");
                this.finish();
                break;
            case "7": // 视频资源不稳定，已提交系统托管下载
                if (AppConfig.prefs.getBoolean("vibrate",false)){
                    MyApplication.vibrator.vibrate(AppConfig.prefs.getInt("vibMS",500));
                }
                DownloadHelper.showToast(getApplicationContext(), "视频资源不稳定，已提交系统托管下载♥♥♥♥♥♥");
                DownloadHelper.submitLog("视频资源不稳定，已提交系统托管下载", "[===下载成功===]:[下载类型:systemDown]");
                DownloadHelper.incrementDownloadCount();
                this.finish();
                break;
            // An unknown or absent code is the only case that keeps the activity open, with the
            // message cleared.
            default:
                messageView.setText("");
                DownloadHelper.submitLog("进入控制中心下载页面", "[===进入控制中心下载页面===]");
        }
        // 监听窗口焦点变化
        getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        focusListener = new ScreenFocusListener(this);
        getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
    }

}
