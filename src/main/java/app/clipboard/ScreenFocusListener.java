package app.clipboard;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.view.ViewTreeObserver;

import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.MyApplication;
import com.welverex.kuaidou.ScreenActivity;

import common.LicenseStore;

public final class ScreenFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final ScreenActivity activity;

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        ScreenActivity screenActivity = activity;
        ClipboardManager clipboardManager = ScreenActivity.clipboardManager;
        if (hasFocus) {
            boolean isActivated = false;
            int available = 0;
            Context context = screenActivity.getApplicationContext();
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) >= 0 &&
                    context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) >= 0) {
                available = 1;
            }
            if (available != 0) {
                long trialTime = Long.parseLong(new LicenseStore(27).read());
                // 259200000 ms = three days
                boolean withinTrial = trialTime > 0 && trialTime < 259200000L;

                int downloadCount = DownloadHelper.readDownloadCount();
                boolean withinFreeLimit = downloadCount <= MainActivity.maxDownloadCount
                        && AppConfig.prefs.getInt("downCount", 0) <= MainActivity.maxDownloadCount;

                String cdk = DownloadHelper.readCdk();
                boolean hasCdk = cdk.contains("cdk") && (cdk.length() == 19 || cdk.equals("cdk123456"));

                if (withinTrial || withinFreeLimit || hasCdk) {
                    isActivated = true;
                }
            }
            if (!isActivated) {
                String ScrFail = AppConfig.prefs.getString("ScrFail", "需先确保APP内能下载，才可使用该快捷下载功能");
                DownloadHelper.showToast(screenActivity.getApplicationContext(), ScrFail);
                DownloadHelper.submitLog("需先确保APP内能下载，才可使用该快捷下载功能", "[===" + ScrFail + "===]");
            } else {
                ScreenActivity.clipboardManager = (ClipboardManager) screenActivity.getSystemService(ScreenActivity.CLIPBOARD_SERVICE);
                ClipData clip = ScreenActivity.clipboardManager.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    CharSequence text = clip.getItemAt(0).getText();
                    if (text != null) {
                        final String clipText = text.toString();
                        screenActivity.pendingText.set(clipText);
                        screenActivity.messageView.setText("");
                        DownloadHelper.submitLog("剪切板内容", "[===剪切板内容===]:[" + clipText + "]");
                    } else {
                        DownloadHelper.submitLog("剪切板文本为空", "[===剪切板文本为空===]");
                    }
                } else {
                    DownloadHelper.submitLog("剪切板数据为空", "[===剪切板数据为空===]");
                }
                final String url = screenActivity.pendingText.get();
                if (url.contains("http")) {
                    try {
                        if (MyApplication.mediaScanner == null) {
                            MyApplication.mediaScanner = new MediaScannerConnection(MyApplication.appContext, null);
                            MyApplication.mediaScanner.connect();
                        } else if (!MyApplication.mediaScanner.isConnected()) {
                            MyApplication.mediaScanner.disconnect();
                            MyApplication.mediaScanner = new MediaScannerConnection(MyApplication.appContext, null);
                            MyApplication.mediaScanner.connect();
                        }
                    } catch (Exception e) {
                        DownloadHelper.stackTraceOf(e);
                        String stackTrace = DownloadHelper.stackTraceOf(e);
                        DownloadHelper.submitLog("MyMediaScannerConnection实例化失败", "[MyMediaScannerConnection实例化失败]:[" + stackTrace + "]");
                    }
                    DownloadHelper.showToast(screenActivity.getApplicationContext(), "正在解析");
                    MyApplication.workerPool.execute(new BackgroundTask(3, screenActivity));
                } else {
                    DownloadHelper.showToast(screenActivity.getApplicationContext(), "没有检测到网址链接");
                    DownloadHelper.submitLog("没有检测到网址链接", "[===没有检测到网址链接===]");
                }
            }
            screenActivity.finish();
        }
    }

    public ScreenFocusListener(ScreenActivity activity) {
        this.activity = activity;
    }
}
