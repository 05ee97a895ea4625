/*
 * Reacts to a choice in a three-item purchase dialog, and the mode picks the host that receives
 * intents and toasts: mode 0 an AboutActivity, mode 1 a ClipboardWatcher's activity, and any other
 * mode an OverdueActivity. In each host, item 0 opens a fixed shop page in a browser, item 1 opens
 * the buy URL from AppConfig, and item 2 only shows a hint toast. Each of these three items then
 * logs a title and detail pair, while any other index returns without logging. The three branches
 * repeat the same logic for different host types.
 */
package app.clipboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welverex.kuaidou.AboutActivity;
import com.welverex.kuaidou.OverdueActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * Its runtime type must match the mode, or the cast in onClick throws ClassCastException.
     */
    public final Object target;

    public DialogClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        Uri uri;
        // 第二项不改写日志内容，沿用默认值
        String detail = "[===点击了千杯虚拟寄售===]";
        String title = "点击了千杯虚拟寄售";
        switch (mode) {
            case 0: {
                AboutActivity about = (AboutActivity) target;
                // which is the zero-based index of the tapped list item.
                if (which == 0) {
                    uri = Uri.parse("https://shop.example/buy/product.htm");
                    detail = "[===点击了888发卡平台===]";
                    title = "点击了888发卡平台";
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    about.startActivity(i);
                } else if (which == 1) {
                    // When prefs is null, the last value already held in AppConfig.buyUrl is used;
                    // otherwise the stored "buyUrl" replaces it, falling back to the default link.
                    if (AppConfig.prefs != null) {
                        AppConfig.buyUrl = AppConfig.prefs.getString("buyUrl", "https://store.example/details/item01");
                    }
                    // Uri.parse does no validation, so whatever string is stored goes straight
                    // into the view intent.
                    uri = Uri.parse(AppConfig.buyUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    about.startActivity(i);
                } else if (which == 2) {
                    detail = "[===提示点击咨询客服===]";
                    title = "提示点击咨询客服";
                    DownloadHelper.showToast(about.getApplicationContext(), "主页面点击咨询客服即可联系客服");
                } else {
                    // Indexes past 2, such as the dialog's buttons, whose ids are negative, leave
                    // without logging.
                    return;
                }
                DownloadHelper.submitLog(title, detail);
                return;
            }
            case 1: {
                // In this branch, intents and toasts go through the watcher's activity field
                // rather than through the target itself.
                ClipboardWatcher recv = (ClipboardWatcher) target;
                if (which == 0) {
                    uri = Uri.parse("https://shop.example/buy/product.htm");
                    detail = "[===点击了888发卡平台===]";
                    title = "点击了888发卡平台";
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    recv.activity.startActivity(intent);
                } else if (which == 1) {
                    if (AppConfig.prefs != null) {
                        // Same refresh as in mode 0; the value read here also updates the static
                        // AppConfig.buyUrl seen by later clicks.
                        AppConfig.buyUrl = AppConfig.prefs.getString("buyUrl", "https://store.example/details/item01");
                    }
                    uri = Uri.parse(AppConfig.buyUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    recv.activity.startActivity(intent);
                } else if (which == 2) {
                    detail = "[===提示点击咨询客服===]";
                    title = "提示点击咨询客服";
                    DownloadHelper.showToast(recv.activity.getApplicationContext(), "主页面点击咨询客服即可联系客服");
                } else {
                    return;
                }
                DownloadHelper.submitLog(title, detail);
                return;
            }
            default: {
                // Every mode other than 0 and 1 lands here, so an unexpected mode whose target is
                // not an OverdueActivity fails at this cast.
                OverdueActivity overdue = (OverdueActivity) target;
                if (which == 0) {
                    uri = Uri.parse("https://shop.example/buy/product.htm");
                    detail = "[===点击了888发卡平台===]";
                    title = "点击了888发卡平台";
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    overdue.startActivity(i);
                } else if (which == 1) {
                    if (AppConfig.prefs != null) {
                        AppConfig.buyUrl = AppConfig.prefs.getString("buyUrl", "https://store.example/details/item01");
                    }
                    uri = Uri.parse(AppConfig.buyUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    overdue.startActivity(i);
                } else if (which == 2) {
                    detail = "[===提示点击咨询客服===]";
                    title = "提示点击咨询客服";
                    DownloadHelper.showToast(overdue.getApplicationContext(), "主页面点击咨询客服即可联系客服");
                } else {
                    return;
                }
                DownloadHelper.submitLog(title, detail);
                return;
            }
        }
    }
}
