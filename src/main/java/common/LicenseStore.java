package common;

import android.os.Environment;

import app.clipboard.DownloadHelper;

import com.welverex.kuaidou.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

/**
 * 27: 试用期记录（read() 返回剩余毫秒数）；26: 存储权限申请结果回调（交给 PermissionRequester）。
 */
public final class LicenseStore {
    // 试用期三天
    private static final long TRIAL_MS = 3L * 24L * 60L * 60L * 1000L;

    public final int mode;
    public final MainActivity activity;

    public LicenseStore(int mode) {
        this(mode, null);
    }

    public LicenseStore(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * 试用期剩余毫秒数（十进制文本，可为负）。首次使用时把当前时间作为试用开始时间写入外部存储上的小文件。
     */
    public final String read() {
        long now = System.currentTimeMillis();
        long start = now;
        File file = new File(Environment.getExternalStorageDirectory(), ".kuaidou_trial");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                start = Long.parseLong(reader.readLine().trim());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // 首次使用（或记录不可读）：记下试用开始时间
            start = now;
            try {
                FileWriter writer = new FileWriter(file);
                try {
                    writer.write(String.valueOf(start));
                } finally {
                    writer.close();
                }
            } catch (Exception e2) {
                DownloadHelper.submitLog("试用记录写入失败", "[===试用记录写入失败===]:[" + DownloadHelper.stackTraceOf(e2) + "]");
            }
        }
        return String.valueOf(start + TRIAL_MS - now);
    }

    // 存储权限已授予
    public void onGranted(List<String> granted, boolean all) {
        if (all) {
            DownloadHelper.submitLog("存储权限授权成功", "[===存储权限授权成功===]:[" + granted + "]");
            MainActivity.restartPending = true;
            DownloadHelper.restartApp(activity);
        }
    }

    // 存储权限被拒绝
    public void onDenied(List<String> denied, boolean never) {
        DownloadHelper.showToast(activity.getApplicationContext(), "若授权对话框误点了拒绝，将无法再次通过弹窗快捷授权~ 请前往手机设置手动授权存储权限后使用");
        DownloadHelper.submitLog("存储权限授权失败", "[===存储权限授权失败===]:[" + denied + "]:[" + never + "]");
    }
}
