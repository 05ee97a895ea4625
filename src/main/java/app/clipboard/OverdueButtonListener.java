/*
 * Handles taps on the buttons of the overdue screen, chosen by mode: 0 opens card activation, 1
 * tries a QQ chat with support, 2 opens the About page and every other value opens the
 * FreeActivity page. Unlike the main-screen listener, none of these paths checks the openDemoUrl
 * preference, so each tap acts at once.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welverex.kuaidou.AboutActivity;
import com.welverex.kuaidou.CDKActivity;
import com.welverex.kuaidou.FreeActivity;
import com.welverex.kuaidou.OverdueActivity;

public final class OverdueButtonListener implements View.OnClickListener {
    public final int mode;
    public final OverdueActivity activity;


    public OverdueButtonListener(OverdueActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        // Shared by the branches that open an in-app screen; the chat branch builds its own
        // Intent.
        Intent intent1;
        switch (mode) {
            case 0: {
                DownloadHelper.submitLog("点击了卡密激活", "[===点击了卡密激活===]");
                intent1 = new Intent(activity, CDKActivity.class);
                activity.startActivity(intent1);
                return;
            }
            case 1: {
                String logTitle;
                String logMsg;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
                    // Throws when no installed app handles the mqqwpa scheme, which sends control
                    // to the catch block before the click is logged.
                    activity.startActivity(intent);
                    DownloadHelper.submitLog("点击了咨询客服", "[===点击了咨询客服===]");
                    if (AppConfig.verified || AppConfig.prefs.getBoolean("showQQMsg", false))
                        DownloadHelper.showToast(activity.getApplicationContext(), "先加为好友才有发红包功能，也可让客服发微信或支付宝收款码");

                } catch (Exception e) {
                    String message = e.toString();
                    // 错误提示
                    DownloadHelper.showToast(activity.getApplicationContext(), "QQ未安装~ 客服微信号support_account已复制到剪切板，请手动添加微信客服");
                    // The clipboard comes from a static field on OverdueActivity and may be null.
                    // In that case the copy is skipped even though the toast above was already
                    // shown, and the log title records which of the two happened.
                    ClipboardManager clipboardManager = OverdueActivity.clipboard;
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", "support_account"));
                        logTitle = "微信号已复制";
                        logMsg = "[===微信号已复制===]";
                    } else {
                        logTitle = "微信号复制失败";
                        logMsg = "[===微信号复制失败===]";
                    }

                    DownloadHelper.submitLog(logTitle, logMsg);
                    DownloadHelper.submitLog("QQ未安装", "[===QQ未安装===]");
                    return;
                }
                return;
            }
            case 2: {
                intent1 = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent1);
                DownloadHelper.submitLog("跳转关于永久版页面", "[===跳转关于永久版页面===]");
                return;
            }
            default: {
                intent1 = new Intent(activity, FreeActivity.class);
                activity.startActivity(intent1);
                DownloadHelper.submitLog("跳转为何不免费页面", "[===跳转为何不免费页面===】");
                return;
            }

        }
    }
}
