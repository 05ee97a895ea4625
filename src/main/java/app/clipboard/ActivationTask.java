package app.clipboard;

import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.MyApplication;

import java.net.URLConnection;
import java.net.URL;

/**
 * Background job picked by mode. Modes 4-7 and any unlisted value do nothing, and every handled
 * branch returns without throwing.
 */
public final class ActivationTask implements Runnable {
    public final int mode;

    public ActivationTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // 查询本机保存的卡密是否激活在本设备上
                DownloadHelper.logThreadName();
                String cdk = DownloadHelper.readCdk();
                // Only a stored 19-character key containing cdk, or the fixed cdk123456 key, is
                // checked; otherwise isValidityDevice keeps its previous value.
                if (cdk.contains("cdk") && (cdk.length() == 19 || cdk.equals("cdk123456"))) {
                    String result;
                    try {
                        result = DownloadHelper.licenceReply("/licence/device?cdk=" + DownloadHelper.encode(cdk)
                                + "&device=" + DownloadHelper.encode(DownloadHelper.getDeviceId()));
                    } catch (Exception e) {
                        DownloadHelper.submitLog("设备校验异常", "[设备校验异常]:[" + DownloadHelper.stackTraceOf(e) + "]");
                        // Stored as err so readers can tell a failed request from a false answer.
                        result = "err";
                    }
                    AppConfig.prefsEditor.putString("isValidityDevice", result);
                    AppConfig.prefsEditor.apply();
                }
                return;
            }
            case 1: {
                // 取服务器标准时间
                DownloadHelper.logThreadName();
                try {
                    URLConnection connection = new URL(DownloadHelper.serverBase() + "/time").openConnection();
                    connection.connect();
                    long date = connection.getDate();
                    // getDate gives 0 when the reply has no Date header; serverTimestamp then
                    // keeps its old value.
                    if (date > 0L) {
                        MainActivity.serverTimestamp = date;
                    }
                } catch (Exception e) {
                    DownloadHelper.submitLog("网络时间获取失败", "[网络时间获取失败]:[" + DownloadHelper.stackTraceOf(e) + "]");
                }
                return;
            }
            case 2: {
                // 黑名单查询
                DownloadHelper.logThreadName();
                try {
                    String result = DownloadHelper.httpGet(DownloadHelper.serverBase() + "/blacklist?device=",
                            DownloadHelper.getDeviceId()).trim();
                    MainActivity.blacklistHit = result.equals("true");
                    // Set only after a reply arrives, so a failed request leaves both
                    // lastCheckTime and blacklistHit unchanged.
                    MyApplication.lastCheckTime = System.currentTimeMillis();
                    if (MainActivity.blacklistHit) {
                        DownloadHelper.submitLog("黑名单用户", "[===黑名单用户===]:[" + DownloadHelper.getDeviceId() + "]");
                    }
                } catch (Exception e) {
                    DownloadHelper.stackTraceOf(e);
                }
                return;
            }
            // Both loaders are run directly, one after the other, on the current thread.
            case 3: {
                // 关于页面和为何不免费页面的文本
                new RemoteTextLoader(new StringBuilder(), 3).run();
                new RemoteTextLoader(new StringBuilder(), 2).run();
                return;
            }
            case 8: {
                // 教学视频已打开：离开主界面时记下 openDemoUrl
                MyApplication.tutorialOpened.set(true);
                return;
            }
            case 9:
            case 10: {
                // 教学视频打开失败，不再尝试
                AppConfig.prefsEditor.putBoolean("openDemoUrl", true);
                AppConfig.prefsEditor.apply();
                return;
            }
            case 11: {
                new RemoteTextLoader(new StringBuilder(), 4).run();
                new RemoteTextLoader(new StringBuilder(), 5).run();
                return;
            }
            case 12: {
                // 倒计时内每隔几秒查询一次微信订单，支付成功后结束倒计时
                String queryUrl = DownloadHelper.decodeBase64(
                        "aHR0cDovLzEyNC4yMjIuMTg5LjExMy93eD9xdWVyeUtET3JkZXI9");
                // Sleeps before each query, so the first one goes out 3 s after start. An
                // interrupt does not end the loop; only the deadline or a reply containing cdk
                // does.
                while (true) {
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        DownloadHelper.stackTraceOf(e);
                    }
                    if (MyApplication.countdownEndMillis.get() <= System.currentTimeMillis()) {
                        return;
                    }
                    try {
                        String orderId = AppConfig.prefs.getString("CacheJDID", "default");
                        String result = DownloadHelper.httpGet(queryUrl, orderId).trim();
                        if (result.contains("cdk")) {
                            AppConfig.prefsEditor.putString("wxPay_cdk", result);
                            AppConfig.prefsEditor.apply();
                            DownloadHelper.submitLog("微信订单支付成功", "[===微信订单支付成功===]:[" + orderId + "]:[" + result + "]");
                            // Moving the deadline to now ends the countdown for anything that
                            // reads countdownEndMillis.
                            MyApplication.countdownEndMillis.set(System.currentTimeMillis());
                            return;
                        }
                    } catch (Exception e) {
                        DownloadHelper.stackTraceOf(e);
                    }
                }
            }
            // Case 12 never falls through here, because its loop only exits by return.
            default:
                return;
        }
    }
}
