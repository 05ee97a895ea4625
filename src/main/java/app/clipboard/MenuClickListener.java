package app.clipboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import base.AlertParams;
import base.DialogBuilder;

import com.welverex.kuaidou.AboutActivity;
import com.welverex.kuaidou.BuyCDK;
import com.welverex.kuaidou.MyApplication;

public final class MenuClickListener implements View.OnClickListener {
    public final int mode;
    public final ClipboardWatcher owner;

    public MenuClickListener(ClipboardWatcher owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                char[] alphabet = DownloadHelper.ALPHABET;
                // The about page is gated on openDemoUrl, like the other menu actions.
                if (AppConfig.prefs.getBoolean("openDemoUrl", false)) {
                    Intent intent = new Intent(owner.activity, AboutActivity.class);

                    // 启动跳转，startActivity接受一个Intent对象
                    owner.activity.startActivity(intent);
                    DownloadHelper.submitLog("跳转关于永久版页面", "[===跳转关于永久版页面===]");
                    return;
                } else {
                    DownloadHelper.showToast(owner.activity.getApplicationContext(), "" + AppConfig.prefs.getString("FirstPrompt", "首次使用，为你跳转APP使用教程") + "♥♥♥♥♥♥");
                    return;
                }
            }
            case 1: {
                char[] alphabet = DownloadHelper.ALPHABET;
                if (AppConfig.prefs.getBoolean("openDemoUrl", false)) {
                    try {
                        DownloadHelper.submitLog("点击了购买卡密", "[===点击了购买卡密===]");
                        Uri uri;
                        // Purchase routing. If buySiteChoice is not "1" and buyUrlDirect is not "1",
                        // the browser opens only when isCardPurchased is set, otherwise the in-app
                        // BuyCDK page opens. If buyUrlDirect is "1", the browser opens directly. If
                        // buySiteChoice is "1", a site picker dialog is shown instead.
                        if (!AppConfig.buySiteChoice.equals("1")) {
                            if (!AppConfig.buyUrlDirect.equals("1")) {
                                if (MyApplication.isCardPurchased) {
                                    // When prefs is null, buyUrl keeps whatever value it
                                    // already had.
                                    if (AppConfig.prefs != null)
                                        // 如果 prefs 对象可用，则读取 buyUrl 的值并存储到 buyUrl 中
                                        AppConfig.buyUrl = AppConfig.prefs.getString("buyUrl", "https://shop.example//details/item0001");
                                    // 解析给定的 URL 字符串并将其转换为Uri对象
                                    uri = Uri.parse(AppConfig.buyUrl);
                                    // 创建一个意图（Intent）来查看给定的网页
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // 启动 intent 来打开默认的浏览器并跳转到指定的 URL
                                    owner.activity.startActivity(intent);
                                    DownloadHelper.submitLog("直接跳转千杯虚拟寄售平台", "[===直接跳转千杯虚拟寄售平台===]");
                                    return;
                                }
                                Intent intent1 = new Intent(owner.activity, BuyCDK.class);
                                owner.activity.startActivity(intent1);
                                DownloadHelper.submitLog("直接跳转内购页面", "[===直接跳转内购页面===]");
                                return;
                            }
                            // Same browser path as above, without the isCardPurchased check.
                            if (AppConfig.prefs != null)
                                // 如果 prefs 对象可用，则读取 buyUrl 的值并存储到 buyUrl 中
                                AppConfig.buyUrl = AppConfig.prefs.getString("buyUrl", "https://shop.example//details/item0001");
                            // 解析给定的 URL 字符串并将其转换为Uri对象
                            uri = Uri.parse(AppConfig.buyUrl);
                            // 创建一个意图（Intent）来查看给定的网页
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // 启动 intent 来打开默认的浏览器并跳转到指定的 URL
                            owner.activity.startActivity(intent);
                            DownloadHelper.submitLog("直接跳转千杯虚拟寄售平台", "[===直接跳转千杯虚拟寄售平台===]");
                            return;
                        }
                        // When thirdBuySite is "0", the contact hint is omitted and the dialog lists only
                        // the two platforms. Item order matters to DialogClickListener mode 1,
                        // which receives the clicked index.
                        CharSequence[] items = AppConfig.thirdBuySite.equals("0")
                                ? new CharSequence[]{AppConfig.salesPlatform, AppConfig.agentPlatform}
                                : new CharSequence[]{AppConfig.salesPlatform, AppConfig.agentPlatform, AppConfig.contactHint};
                        DialogBuilder builder = new DialogBuilder(owner.activity);
                        AlertParams params = builder.params;
                        params.title = "任选一个发卡网站购买";
                        params.items = items;
                        params.onItemClick = new DialogClickListener(1, owner);
                        builder.create().show();
                        return;
                    } catch (ActivityNotFoundException e) {
                        // 错误提示
                        DownloadHelper.showToast(owner.activity.getApplicationContext(), "跳转到浏览器失败");
                        DownloadHelper.submitLog("跳转到浏览器失败", "[===跳转到浏览器失败===]:[" + DownloadHelper.stackTraceOf(e) + "]");
                        return;
                    }


                }
                // Reached only when openDemoUrl is unset.
                DownloadHelper.showToast(owner.activity.getApplicationContext(), "" + AppConfig.prefs.getString("FirstPrompt", "首次使用，为你跳转APP使用教程") + "♥♥♥♥♥♥");
                return;
            }
            default: {
                // Any mode other than 0 or 1 requests storage permission.
                owner.activity.requestStoragePermission();
                return;
            }
        }
    }
}
