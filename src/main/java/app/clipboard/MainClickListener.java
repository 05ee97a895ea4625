package app.clipboard;

import android.content.Intent;
import android.view.View;

import com.welverex.kuaidou.FreeActivity;
import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.SettingActivity;

public final class MainClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
            {
                // 2 秒内连续快速点击累计次数，第 9 次进入设置页面
                long sinceLastClick = System.currentTimeMillis() - MainActivity.lastMainClickTime;
                MainActivity.lastMainClickTime = System.currentTimeMillis();
                if (-10L < sinceLastClick && sinceLastClick < 2000L) {
                    MainActivity.settingsTapCount.incrementAndGet();
                    if (MainActivity.settingsTapCount.get() == 4) {
                        DownloadHelper.showToast(activity.getApplicationContext(), "再快速点击5下进入设置页面");
                    } else if (MainActivity.settingsTapCount.get() == 5) {
                        DownloadHelper.showToast(activity.getApplicationContext(), "再快速点击4下进入设置页面");
                    } else if (MainActivity.settingsTapCount.get() == 6) {
                        DownloadHelper.showToast(activity.getApplicationContext(), "再快速点击3下进入设置页面");
                    } else if (MainActivity.settingsTapCount.get() == 7) {
                        DownloadHelper.showToast(activity.getApplicationContext(), "再快速点击2下进入设置页面");
                    } else if (MainActivity.settingsTapCount.get() == 8) {
                        DownloadHelper.showToast(activity.getApplicationContext(), "再快速点击1下进入设置页面");
                    }
                    if (MainActivity.settingsTapCount.get() == 9) {
                        activity.startActivity(new Intent(activity, SettingActivity.class));
                        DownloadHelper.showToast(activity.getApplicationContext(), "该页面可进行个性化设置，卸载和清除APP数据后将恢复默认设置");
                    }
                } else {
                    MainActivity.settingsTapCount.set(0);
                }
                long sinceLastRead = System.currentTimeMillis() - MainActivity.lastDownloadTime;
                if (MainActivity.settingsTapCount.get() < 4 && (-10L >= sinceLastRead || sinceLastRead >= 300L)) {
                    if (MainActivity.clipboardRead) {
                        activity.checkValidity();
                    } else {
                        DownloadHelper.showToast(activity.getApplicationContext(), "你手速太快啦，链接还没读取到");
                        DownloadHelper.submitLog("你手速太快啦，链接还没读取到", "[===你手速太快啦，链接还没读取到===]");
                    }
                    MainActivity.lastDownloadTime = System.currentTimeMillis();
                }
                break;
            }
            case 1:
            {
                if (AppConfig.prefs.getBoolean("openDemoUrl", false)) {
                    activity.startActivity(new Intent(activity, FreeActivity.class));
                } else {
                    DownloadHelper.showToast(activity.getApplicationContext(), AppConfig.prefs.getString("FirstPrompt", "首次使用，为你跳转APP使用教程") + "♥♥♥♥♥♥");
                }
                break;
            }
            case 2:
            default:
            {
                activity.requestStoragePermission();
                break;
            }
        }
    }

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
