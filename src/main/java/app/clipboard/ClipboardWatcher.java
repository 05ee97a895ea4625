package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewTreeObserver;

import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.MyApplication;

import java.util.concurrent.ThreadPoolExecutor;

// 主界面窗口焦点监听：首次获得焦点时读取剪切板并启动主界面的后台任务，随后移除自身
public final class ClipboardWatcher implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final MainActivity activity;
    public final boolean urlValid;

    public ClipboardWatcher(MainActivity activity, boolean urlValid) {
        this.activity = activity;
        this.urlValid = urlValid;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Focus loss is ignored, and the listener stays registered until the first gain.
        if (!hasFocus) {
            return;
        }
        // 窗口获得焦点后才能读取剪切板；剪切板为空时保留默认提示文本
        try {
            MainActivity.clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = MainActivity.clipboardManager.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).getText();
                if (text != null) {
                    MainActivity.clipboardText = text.toString();
                } else {
                    DownloadHelper.submitLog("剪切板获取失败", "[===剪切板获取失败===]");
                }
            }
        } catch (Exception e) {
            DownloadHelper.submitLog("剪切板读取异常", "[剪切板读取异常]:[" + DownloadHelper.stackTraceOf(e) + "]");
        }
        // Set even when reading failed, so it means the read was attempted, not that it succeeded.
        MainActivity.clipboardRead = true;

        try {
            ThreadPoolExecutor pool = MyApplication.workerPool;
            // 剪切板中的卡密：与激活页相同的截取规则（去掉 cdk 前的文字、固定卡密、19 位）
            String key = MainActivity.clipboardText;
            // Text containing a link is left whole, so a url that happens to contain cdk is not
            // cut.
            if (key.contains("cdk") && !key.contains("http://") && !key.contains("https://")) {
                // For example, "my key cdk..." becomes "cdk...".
                key = key.substring(key.indexOf("cdk"));
            }
            if (key.contains("cdk123456")) {
                key = "cdk123456";
            }
            // A 25-character text starting at cdk is cut to its first 19 characters; shorter text
            // is not treated as a key.
            if (key.contains("cdk") && !key.contains("http://") && !key.contains("https://") && (key.length() >= 19 || key.equals("cdk123456"))) {
                if (key.length() >= 19) {
                    key = key.substring(0, 19);
                }
                MainActivity.clipboardText = key;
                DownloadHelper.submitLog("主页面自动激活", "[===主页面自动激活===]:[" + key + "]");
                // Mode 1 activates the key on a worker thread.
                pool.execute(new ClipboardWatcherTask(this, 1));
            }
            // 首次使用：打开教学视频
            if (!AppConfig.prefs.getBoolean("openDemoUrl", false)) {
                pool.execute(new ClipboardWatcherTask(this, 0));
            }
            // Modes 2-4 run on every launch: purchase flag, version check and notice board.
            pool.execute(new ClipboardWatcherTask(this, 2));
            pool.execute(new ClipboardWatcherTask(this, 3));
            pool.execute(new ClipboardWatcherTask(this, 4));

            activity.aboutButton.setOnClickListener(new MenuClickListener(this, 0));
            activity.goQqButton.setOnClickListener(new MenuClickListener(this, 1));

            // 自动下载
            if (AppConfig.prefs.getBoolean("autoDown", false) && urlValid && MainActivity.clipboardText.contains("http")) {
                DownloadHelper.submitLog("自动下载", "[===自动下载===]");
                // clipboardText may already have been replaced by the key above, and a bare key
                // holds no http, so it never starts a download.
                activity.checkValidity();
            }
        } catch (Exception e) {
            DownloadHelper.submitLog("主页面异常", "[主页面异常]:[" + DownloadHelper.stackTraceOf(e) + "]");
        }
        // Also reached after a caught exception, so the startup work runs once per activity.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(this);
    }
}
