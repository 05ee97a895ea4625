/*
 * Handles taps on the purchase screen, with behaviour fixed by the mode given at construction:
 * mode 0 copies the bought key from the key view, mode 1 starts a payment order on the shared
 * worker pool, mode 2 copies a support contact, and any other mode opens the QR code screen. Both
 * clipboard cases depend on the static BuyCDK.clipboard being set first, and they log their
 * outcome through DownloadHelper.submitLog.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welverex.kuaidou.BuyCDK;
import com.welverex.kuaidou.MyApplication;
import com.welverex.kuaidou.QRCodeActivity;

import java.util.concurrent.atomic.AtomicLong;

public final class BuyClickListener implements View.OnClickListener {
	public final int mode;
	public final BuyCDK cdk;

	public BuyClickListener(BuyCDK cdk, int mode) {
		this.mode = mode;
		this.cdk = cdk;
	}

	@Override
	public final void onClick(View view) {
		switch (mode) {
			case 0: {
				// 复制卡密
				final String[] clipboardTextHolder = new String[1];
				final BuyCDK buyCDK = cdk;
				clipboardTextHolder[0] = buyCDK.cdkView.getText().toString();
				// Only text containing "cdk" counts as a delivered key; otherwise the user just
				// gets a hint to pay first.
				if (clipboardTextHolder[0].contains("cdk")) {
					// Drops everything before the first "cdk", so "卡密：cdk123" becomes "cdk123" and
					// only the key reaches the clipboard.
					clipboardTextHolder[0] = clipboardTextHolder[0].substring(clipboardTextHolder[0].indexOf("cdk"));
					String detail, title;
					if (BuyCDK.clipboard != null) {
						// 将卡密复制到剪贴板
						ClipData newText = ClipData.newPlainText("text", clipboardTextHolder[0]);
						BuyCDK.clipboard.setPrimaryClip(newText);
						title = "卡密已复制";
						detail = "[===卡密已复制===]";
						DownloadHelper.showToast(buyCDK.getApplicationContext(), "已复制！请务必先收藏！再使用！");

					} else {
						title = "卡密复制失败";
						detail = "[===卡密复制失败===]";
					}
					DownloadHelper.submitLog(title, detail);
				} else {
					DownloadHelper.showToast(buyCDK.getApplicationContext(), "支付后即可复制");
				}
				return;
			}
			case 1: {
				// 立即支付，500毫秒内的重复点击被忽略
				final BuyCDK buyCDK = cdk;
				long currentTimeMillis = System.currentTimeMillis();
				AtomicLong atomicLong = MyApplication.lastTimestamp;
				// lastTimestamp is a static shared through MyApplication; for example, taps at
				// 1000 ms and 1300 ms start only one order.
				if (currentTimeMillis - atomicLong.get() > 500) {
					atomicLong.set(System.currentTimeMillis());
					// Each accepted tap bumps payClickCounter and passes the new value to
					// OrderRunnable, whose polling loop stops once the counter moves on, so a
					// newer tap ends older polls.
					BuyCDK.payClickCounter.getAndIncrement();
					int order = BuyCDK.payClickCounter.get();
					DownloadHelper.submitLog("点击了立即支付", "[===点击了立即支付===]");
					MyApplication.workerPool.execute(new OrderRunnable(buyCDK, order));
				}
				return;
			}
			case 2: {
				// 复制微信
				Context recv = (Context) cdk;
				if (BuyCDK.clipboard != null) {
					// 将客服微信复制到剪贴板
					ClipData text = ClipData.newPlainText("text", "service_wechat_01");
					BuyCDK.clipboard.setPrimaryClip(text);
					DownloadHelper.submitLog("微信已复制", "[===微信已复制===]");
					DownloadHelper.showToast(recv.getApplicationContext(), "客服微信已复制");
				} else {
					DownloadHelper.submitLog("bt3clipboard对象为空", "[===bt3clipboard对象为空===]");
				}
				return;
			}
			default: {
				// 打开二维码页面
				Context recv = (Context) cdk;
				Intent qr = new Intent(recv, QRCodeActivity.class);
				// REORDER_TO_FRONT brings an existing QR code screen forward instead of stacking
				// another copy.
				qr.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				recv.startActivity(qr);
			}
		}
	}
}
