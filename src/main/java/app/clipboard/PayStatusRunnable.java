/*
 * Mode 0 re-checks a cached order on demand: it reads "PAYURL", restores the static pay id and
 * URL, queries the server, and when a key comes back it updates the views, stores the key under
 * "BUYCDK" and posts mode 1 to the main looper. Mode 1 and every other mode both enlarge the info
 * and key text and hide the two payment views, so they touch views and belong on the main thread.
 */
package app.clipboard;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welverex.kuaidou.BuyCDK;

public final class PayStatusRunnable implements Runnable {
	public final int mode;
	public final BuyCDK cdk;

	public PayStatusRunnable(BuyCDK cdk, int mode) {
		this.mode = mode;
		this.cdk = cdk;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				final BuyCDK buyCDK = cdk;
				String cachedOrder = AppConfig.prefs.getString("PAYURL", "null");
				String[] strArray =
						cachedOrder.contains("===")
								? cachedOrder.split("===")
								: null;
				// A missing or malformed cache means there is no order to check, so no request is
				// made.
				if ((strArray == null) || (strArray.length != 3)) {
					return;
				}
				BuyCDK.payId = strArray[0];
				BuyCDK.payUrl = strArray[1];
				// Ids of any other length, including the "null" placeholder, stop here before any
				// request.
				if (BuyCDK.payId.length() != 13) {
					return;
				}
				String text = BuyCDK.request(DownloadHelper.decodeBase64("aHR0cDovLzEyNC4yMjIuMTg5LjExMzoxODg4MS9wYXk/cXVlcnk9UGF5SUQ=") + BuyCDK.payId);
				if (text.contains("cdk")) {
					DownloadHelper.submitLog(
							"主动查询卡密成功", "[===主动查询卡密成功===]:[PayID" + BuyCDK.payId + "]:[" + text + "]");
					DownloadHelper.showToast(buyCDK.getApplicationContext(), "卡密已发货。请务必立即将卡密收藏到微信网络收藏夹");
					DownloadHelper.setTextOnMain(buyCDK.cdkView, "卡密：".concat(text));
					AppConfig.prefsEditor.putString("BUYCDK", text);
					AppConfig.prefsEditor.apply();
					DownloadHelper.setTextOnMain(buyCDK.titleView, BuyCDK.paidTitle);
					DownloadHelper.setTextOnMain(buyCDK.infoView, BuyCDK.paidInfo);
					// When this already runs on the main thread, the layout change of mode 1 is
					// not posted.
					if (Looper.myLooper() != Looper.getMainLooper()) {
						new Handler(Looper.getMainLooper()).post(new PayStatusRunnable(buyCDK, 1));
					}
				} else {
					System.currentTimeMillis();
					Long.parseLong(strArray[2]);
				}
				return;
			}
			case 1: {
				BuyCDK buyCDK = cdk;
				buyCDK.infoView.setTextSize(18);
				buyCDK.cdkView.setTextSize(16);
				buyCDK.payActionView.setVisibility(View.INVISIBLE);
				buyCDK.payExtraView.setVisibility(View.INVISIBLE);
				return;
			}
			default: {
				BuyCDK recv = cdk;
				recv.infoView.setTextSize(18);
				recv.cdkView.setTextSize(16);
				recv.payActionView.setVisibility(View.INVISIBLE);
				recv.payExtraView.setVisibility(View.INVISIBLE);
				return;
			}
		}
	}
}
