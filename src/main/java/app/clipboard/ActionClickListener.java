/*
 * Routes clicks by kind: kinds 0 and 2 open the purchase flow, kind 1 checks and trims a card code
 * typed on the CDK screen, and any other kind opens the tutorial page. The trimmed code stays in
 * the static CDKActivity.pendingCopyText, where the started BackgroundTask can reach it.
 */
package app.clipboard;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import base.AlertParams;
import base.BaseActivity;
import base.DialogBuilder;

import com.welverex.kuaidou.AboutActivity;
import com.welverex.kuaidou.BuyCDK;
import com.welverex.kuaidou.CDKActivity;
import com.welverex.kuaidou.MyApplication;
import com.welverex.kuaidou.OverdueActivity;
import com.welverex.kuaidou.SettingActivity;

public final class ActionClickListener implements View.OnClickListener {
	public final BaseActivity target;
	public final int kind;

	/**
	 * kind must match target's real class (0 About, 1 CDK, 2 Overdue, otherwise Setting), or the
	 * cast in onClick throws ClassCastException.
	 */
	public ActionClickListener(final BaseActivity target, final int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(final View v) {
		switch (kind) {
			case 0:
				final AboutActivity aboutTarget = (AboutActivity) target;
				buyCard(aboutTarget, 0);
				break;
			
			case 2:
				final OverdueActivity oaTarget = (OverdueActivity) target;
				buyCard(oaTarget, 2);
				break;

			case 1:
				final CDKActivity cdkTarget = (CDKActivity) target;
				CDKActivity.pendingCopyText = cdkTarget.cardInput.getText().toString();
				DownloadHelper.submitLog("点击了激活", "[===点击了激活===]:[" + CDKActivity.pendingCopyText + "]");
                final boolean cardContains3000 = CDKActivity.pendingCopyText.contains("cdk"), cardStartsWitHint = CDKActivity.pendingCopyText.contains("http://") || CDKActivity.pendingCopyText.contains("https://");
				// If the text holds "cdk" and no URL scheme, everything before the first "cdk" is
				// cut off, e.g. "code: cdkABCDEFGHIJKLMNOPQRS x" becomes "cdkABCDEFGHIJKLMNOPQRS
				// x".
				if (cardContains3000 && !cardStartsWitHint) CDKActivity.pendingCopyText = CDKActivity.pendingCopyText.substring(CDKActivity.pendingCopyText.indexOf("cdk"));
				final boolean is98k = CDKActivity.pendingCopyText.contains("cdk123456");
				// Any text containing "cdk123456" becomes exactly that string, which the next
				// check accepts although it is shorter than 19 characters.
				if (is98k) CDKActivity.pendingCopyText = "cdk123456";
				if (CDKActivity.pendingCopyText.contains("cdk") && !CDKActivity.pendingCopyText.contains("http://") && !CDKActivity.pendingCopyText.contains("https://") && (CDKActivity.pendingCopyText.length() >= 19 || CDKActivity.pendingCopyText.equals("cdk123456"))) {
					// Longer codes keep only their first 19 characters, so the example above ends
					// as "cdkABCDEFGHIJKLMNOP".
					if (CDKActivity.pendingCopyText.length() >= 19) CDKActivity.pendingCopyText = CDKActivity.pendingCopyText.substring(0, 19);
					// The task starts only when both storage permissions are granted; otherwise a
					// toast asks the user to enable them.
					if (cdkTarget.getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) >= PackageManager.PERMISSION_GRANTED && cdkTarget.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) >= PackageManager.PERMISSION_GRANTED)
						new Thread(new BackgroundTask(0, cdkTarget)).start();
					else
						DownloadHelper.showToast(cdkTarget.getApplicationContext(), "检测到存储权限还未打开，请打开存储权限后 > 再复制卡密打开APP会自动激活哦~");
				} else {
				    // The toast tells empty input apart from text that is not a card code.
				    final boolean emptyInput = CDKActivity.pendingCopyText.length() == 0;
			        final String message = emptyInput ? "输入为空，请输入或粘贴卡密到输入框" : "非卡密文本，请检查输入的卡密是否正确";
			        DownloadHelper.showToast(cdkTarget.getApplicationContext(), message);
			        DownloadHelper.submitLog(message, emptyInput ? "[===" + message + "===]" : "[===非卡密文本，请检查输入的卡密是否正确===]");
				}
			
			break;

			default:
				final SettingActivity sTarget = (SettingActivity) target;
				openTutorial(sTarget);
		}
	}

	// Opens the purchase flow: a site chooser dialog, the configured buy URL, or the in-app purchase page
	private static void buyCard(final Context context, final int kind) {
		try {
			DownloadHelper.submitLog("点击了购买卡密", "[===点击了购买卡密===]");
			// A choice of "1" shows a site chooser; thirdBuySite "0" limits it to two entries,
			// anything else adds contactHint as a third.
			if (AppConfig.buySiteChoice.equals("1")) {
				final CharSequence[] sites = AppConfig.thirdBuySite.equals("0")
						? new CharSequence[]{AppConfig.salesPlatform, AppConfig.agentPlatform}
						: new CharSequence[]{AppConfig.salesPlatform, AppConfig.agentPlatform, AppConfig.contactHint};
				final DialogBuilder builder = new DialogBuilder(context);
				final AlertParams params = builder.params;
				params.title = "任选一个发卡网站购买";
				final DialogClickListener listener = new DialogClickListener(kind, context);
				params.items = sites;
				params.onItemClick = listener;
				builder.create().show();
			} else {
				// Unless direct URLs are enabled or a card is already purchased, the in-app BuyCDK
				// page opens and the method returns early.
				if (!AppConfig.buyUrlDirect.equals("1") && !MyApplication.isCardPurchased) {
					context.startActivity(new Intent(context, BuyCDK.class));
					DownloadHelper.submitLog("直接跳转内购页面", "[===直接跳转内购页面===]");
					return;
				}
				// With prefs present the stored buyUrl, or the built-in default, replaces the
				// field; with prefs null the existing AppConfig.buyUrl is used.
				if (AppConfig.prefs != null) {
					AppConfig.buyUrl = AppConfig.prefs.getString("buyUrl", "https://cardshop.example/details/item");
				}
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.buyUrl)));
				DownloadHelper.submitLog("直接跳转千杯虚拟寄售平台", "[===直接跳转千杯虚拟寄售平台===]");
			}
		} catch (final ActivityNotFoundException e) {
			// Only ActivityNotFoundException is caught, e.g. when no app can view the URL; other
			// exceptions reach onClick.
			DownloadHelper.showToast(context.getApplicationContext(), "跳转到浏览器失败");
			DownloadHelper.submitLog("跳转到浏览器失败", "[===跳转到浏览器失败===]:[" + DownloadHelper.stackTraceOf(e) + "]");
		}
	}

	private static void openTutorial(final Context context) {
		try {
			DownloadHelper.submitLog("点击了视频教程", "[===点击了视频教程===】");
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://" + AppConfig.prefs.getString("seTTUrL", "tutorial.example/guide.html"))));
		} catch (final Exception e) {
			DownloadHelper.stackTraceOf(e);
			DownloadHelper.submitLog("点击了视频教程异常", "[点击了视频教程异常]:[" + DownloadHelper.stackTraceOf(e) + "]");
		}
	}
}
