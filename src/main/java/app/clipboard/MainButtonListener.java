/*
 * Handles taps on main-screen buttons: mode 0 opens card activation, and any other mode tries a QQ
 * chat with support. Both paths stay locked behind the openDemoUrl preference. While it is false,
 * a tap only shows the FirstPrompt toast; once it is true, the chosen screen or chat opens.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welverex.kuaidou.CDKActivity;
import com.welverex.kuaidou.MainActivity;

public final class MainButtonListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;


    public MainButtonListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Any mode other than 0 takes the contact path, so an unexpected mode value still gets a
        // working handler.
        switch (mode) {
            case 0: {
                // Logged before the openDemoUrl gate, so every activation tap is recorded even
                // while the screen stays locked.
                DownloadHelper.submitLog("点击了卡密激活", "[===点击了卡密激活===]");

                if (!AppConfig.prefs.getBoolean("openDemoUrl", false)) {

                    DownloadHelper.showToast(activity.getApplicationContext(), "" + AppConfig.prefs.getString("FirstPrompt", "首次使用，为你跳转APP使用教程") + "♥♥♥♥♥♥");
                    return;
                }

                Intent intent = new Intent(activity, CDKActivity.class);
                activity.startActivity(intent);

                return;
            }
            default: {
                char[] alphabet = DownloadHelper.ALPHABET;
                if (AppConfig.prefs.getBoolean("openDemoUrl", false)) {
                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
                        // If no installed app handles the mqqwpa scheme, startActivity throws and
                        // control jumps to the clipboard fallback, skipping the click log and the
                        // hint below.
                        activity.startActivity(intent);
                        DownloadHelper.submitLog("点击了咨询客服", "[===点击了咨询客服===]");
                        // The friend-request hint shows only for verified users or when the
                        // showQQMsg preference is set.
                        if (AppConfig.verified || AppConfig.prefs.getBoolean("showQQMsg", false)) {
                            DownloadHelper.showToast(activity.getApplicationContext(), "先加为好友才有发红包功能，也可让客服发微信或支付宝收款码");
                        }
                        return;
                    } catch (Exception e) {
                        // 未安装手Q或安装的版本不支持
                        String s = e.toString();
                    }
                    DownloadHelper.showToast(activity.getApplicationContext(), "QQ未安装~ 客服微信号support_account已复制到剪切板，请手动添加微信客服");
                    MainActivity.clipboardManager.setPrimaryClip(ClipData.newPlainText("text", "support_account"));
                    DownloadHelper.submitLog("QQ未安装", "[===QQ未安装===]");
                    return;
                }
                DownloadHelper.showToast(activity.getApplicationContext(), "" + AppConfig.prefs.getString("FirstPrompt", "首次使用，为你跳转APP使用教程") + "♥♥♥♥♥♥");
            }

        }
    }


}
