/*
 * Runs off the main thread in one of two modes chosen by the constructor. The BuyCDK mode reuses
 * an order cached under "PAYURL" if it is under an hour old; otherwise it builds a new
 * 13-character pay id, asks the server for a pay URL and caches it. It then posts a UI task and
 * polls the server each second for a key, which it writes to the views and to "BUYCDK". The
 * ProgressDialog mode waits the read timeout and, if it is still the latest download and no link
 * was decoded, dismisses the dialog and reports a timeout. Both modes compare their id with a
 * shared counter to detect that they have been replaced.
 */
package app.clipboard;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.welverex.kuaidou.BuyCDK;
import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.MyApplication;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OrderRunnable implements Runnable {
	/**
	 * 0 runs the payment flow, 1 runs the download timeout.
	 */
	public final int mode;
	/**
	 * A snapshot of payClickCounter or MainActivity.downloadCounter at creation; a later mismatch
	 * means a newer request replaced this one.
	 */
	public final int orderId;
	public final Object target;

	public OrderRunnable(int orderId, ProgressDialog pd) {
		this.mode = 1;
		this.orderId = orderId;
		this.target = pd;
	}

	public OrderRunnable(BuyCDK cdk, int orderId) {
		this.mode = 0;
		this.target = cdk;
		this.orderId = orderId;
	}

	@Override
	public final void run() {
		AtomicBoolean statusFlag;
		switch (mode) {
			case 0: {
				BuyCDK recv = (BuyCDK) target;
				int order = orderId;
				statusFlag = new AtomicBoolean(false);
				// Marks the start of the 600000 ms polling window checked by the loop below.
				MyApplication.sessionStartTime = System.currentTimeMillis();
				int attemptCount = 0;
				String cachedOrder =
						AppConfig.prefs
								.getString("PAYURL", "null");
				DownloadHelper.submitLog("查看缓存订单", "[===查看缓存订单===]");
				// The cache format is payId===payUrl===savedMillis; anything that does not split
				// into exactly three parts is ignored, and the static payId and payUrl keep their
				// current values.
				if (cachedOrder.contains("===")) {
					String[] cacheParts = cachedOrder.split("===");
					if (cacheParts.length == 3) {
						// A non-numeric third part throws NumberFormatException here and ends the
						// run.
						long savedTime = Long.parseLong(cacheParts[2]);
						long elapsedTime = System.currentTimeMillis() - savedTime;
						// 缓存订单一小时内有效
						if (elapsedTime < 3600000) {
							BuyCDK.payId = cacheParts[0];
							BuyCDK.payUrl = cacheParts[1];
						} else {
							BuyCDK.payId = "null";
							BuyCDK.payUrl = "null";
						}
						DownloadHelper.submitLog("缓存订单详情", "[===缓存订单详情===]:[" + elapsedTime / 1000 / 60 + "-PayID" + BuyCDK.payId + "-" + BuyCDK.payUrl + "]");
					}
				}
				// A usable order needs a 13-character id and an http URL; the "null" placeholders
				// fail both checks.
				if ((BuyCDK.payId.length() != 13) || !BuyCDK.payUrl.contains("http")) {
					SecureRandom random = new SecureRandom();
					StringBuilder payIDBuilder = new StringBuilder();
					// Each of the 13 characters is drawn from DownloadHelper.ALPHABET with
					// SecureRandom.
					for (int i2 = 0; i2 < 13; i2++) {
						char c = DownloadHelper.ALPHABET[random.nextInt(DownloadHelper.ALPHABET.length)];
						payIDBuilder.append(c);
					}
					BuyCDK.payId = payIDBuilder.toString();
					BuyCDK.payUrl =
							BuyCDK.request(
									DownloadHelper.decodeBase64(
													"aHR0cDovLzEyNC4yMjIuMTg5LjExMzoxODg4MS9wYXk/Y3JlYXRlPVBheUlE")
											+ BuyCDK.payId);
					DownloadHelper.submitLog(
							"成功创建新订单", "[===成功创建新订单===]:[PayID" + BuyCDK.payId + "]:[" + BuyCDK.payUrl + "]");
					// Only a reply containing "http" is cached, so a failed request leaves the
					// previous cache in place.
					if (BuyCDK.payUrl.contains("http")) {
						AppConfig.prefsEditor.putString(
								"PAYURL", BuyCDK.payId + "===" + BuyCDK.payUrl + "===" + System.currentTimeMillis());
						AppConfig.prefsEditor.apply();
					}
				}
				if (BuyCDK.payUrl.contains("http")) {
					// The ActionTask is posted to the main looper, and only when this code is not
					// already running on it.
					if (Looper.myLooper() != Looper.getMainLooper()) {
						new Handler(Looper.getMainLooper()).post(new ActionTask(0, recv, statusFlag));
					}
					// 每秒查询一次订单，直到超时、查到三次卡密或用户再次点击支付
					while ((System.currentTimeMillis() - MyApplication.sessionStartTime < 600000) && (attemptCount < 3) && (order == BuyCDK.payClickCounter.get())) {
						try {
							Thread.sleep(1000);
							String payID =
									BuyCDK.request(
											DownloadHelper.decodeBase64(
															"aHR0cDovLzEyNC4yMjIuMTg5LjExMzoxODg4MS9wYXk/cXVlcnk9UGF5SUQ=")
													+ BuyCDK.payId);
							if (payID.contains("cdk")) {
								DownloadHelper.submitLog(
										"卡密下发成功", "[===卡密下发成功===]:[PayID" + BuyCDK.payId + "]:[" + payID + "]");
								DownloadHelper.showToast(recv.getApplicationContext(), "已支付成功！请返回APP查看卡密");
								DownloadHelper.setTextOnMain(recv.cdkView, "卡密：".concat(payID));
								AppConfig.prefsEditor.putString("BUYCDK", payID);
								AppConfig.prefsEditor.apply();
								DownloadHelper.setTextOnMain(recv.titleView, BuyCDK.paidTitle);
								DownloadHelper.setTextOnMain(recv.infoView, BuyCDK.paidInfo);
								if (Looper.myLooper() != Looper.getMainLooper()) {
									new Handler(Looper.getMainLooper()).post(new PayStatusRunnable(recv, 2));
								}
								// attemptCount grows only when a key is found, so the key can be
								// written up to three times before the loop stops.
								attemptCount++;
								continue;
							}
							// The waiting text is written only while statusFlag, which is shared
							// with the posted ActionTask, is still false.
							if (!statusFlag.get()) {
								DownloadHelper.setTextOnMain(recv.cdkView, "卡密：等待用户支付中...");
							}
						} catch (InterruptedException e) {
							DownloadHelper.stackTraceOf(e);
						}
					}
				} else if (BuyCDK.payUrl.contains("null")) {
					DownloadHelper.showToast(recv.getApplicationContext(), "网络异常，请检查网络是否畅通");
				} else {
					DownloadHelper.showToast(recv.getApplicationContext(), AppConfig.prefs.getString("cloXsePaXyMXsg", "购买通道临时关闭，请联系人工客服购买"));
				}
				return;
			}
			default: {
				int order = orderId;
				ProgressDialog pd = (ProgressDialog) target;
				DownloadHelper.logThreadName();
				try {
					// Sleeps the full read timeout, then checks whether this download is still the
					// latest one.
					Thread.sleep(AppConfig.readTimeoutMs);
					if (order == MainActivity.downloadCounter.get()) {
						if (!AppConfig.hasDecodedLink) {
							pd.dismiss();
							MainActivity.lastDownloadTime = System.currentTimeMillis();
							DownloadHelper.showToast(pd.getContext(), "超出最长等待时间" + AppConfig.readTimeoutMs / 1000 + "秒！" + AppConfig.parseFailedMsg);
							DownloadHelper.submitLog("强制超时", "[===强制超时===]");
							MainActivity.showToasts = false;
							// Setting hasDecodedLink keeps this timeout from being reported a
							// second time for the same download.
							AppConfig.hasDecodedLink = true;
						}
					} else {
						MainActivity.downloadCounter.get();
						Thread.currentThread().getName();
					}
				} catch (InterruptedException e) {
					DownloadHelper.stackTraceOf(e);
				}
			}
		}
	}
}
