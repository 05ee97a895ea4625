package app.clipboard;

import android.widget.CompoundButton;

import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.SettingActivity;

// 设置页面各勾选框的监听：0-6 保存选项，7 为防误触总开关
public final class CheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingActivity activity;
    public final int box;

    public CheckListener(SettingActivity activity, int box) {
        this.activity = activity;
        this.box = box;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Cases 0-6 break to the shared put below, which also stores setting_checkBox plus the box
        // index. Box 3 stores only that key.
        switch (box) {
            case 0: {
                // 下载完成后退出APP
                MainActivity.exitAfterDownload = checked;
                AppConfig.prefsEditor.putBoolean("exit", checked);
                break;
            }
            case 1: {
                // 复制文案
                AppConfig.prefsEditor.putBoolean("copyDesc", checked);
                break;
            }
            case 2: {
                // 下载音频
                AppConfig.prefsEditor.putBoolean("downMusic", checked);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                // 自动下载
                AppConfig.prefsEditor.putBoolean("autoDown", checked);
                break;
            }
            case 5: {
                // 下载完成震动
                AppConfig.prefsEditor.putBoolean("vibrate", checked);
                break;
            }
            case 6: {
                // 下载完成清空剪切板
                AppConfig.prefsEditor.putBoolean("clearClip", checked);
                break;
            }
            // Any box above 6 lands here and returns before the shared put, so this switch's state
            // is never saved by this listener.
            default: {
                // 防误触总开关：勾选后才可设置
                if (checked) {
                    activity.sizeSeekBar.setEnabled(true);
                    // Same order as boxes 0-6.
                    CompoundButton[] boxes = {activity.exitAfterDownloadBox, activity.copyBox, activity.audioBox,
                            activity.dirBox, activity.autoBox, activity.vibrateBox, activity.clearBox};
                    for (CompoundButton b : boxes) {
                        b.setClickable(true);
                        b.setEnabled(true);
                    }
                } else {
                    activity.disableOptions();
                }
                DownloadHelper.submitLog("防误触总开关", "[===防误触总开关===]:[" + checked + "]");
                return;
            }
        }
        AppConfig.prefsEditor.putBoolean("setting_checkBox" + box, checked);
        // One apply writes both the named key and the setting_checkBox key.
        AppConfig.prefsEditor.apply();
    }
}
