/*
 * Runs one of three jobs on a worker thread, chosen by kind: licence-key activation against the
 * server, link parsing for ScreenActivity, or an optional audio download. The three activation
 * cases share one decision chain. It runs a marker check, then the server key check, then a
 * comparison with the locally saved key, then a device activation call, and a toast and a log
 * entry are sent for each outcome. Activation state lives in static fields of the activity classes
 * and in AppConfig.prefs, and those are read and written here instead of passing through payload.
 * The parse case hands the parsed list to an ActionTask on MyApplication.workerPool and then
 * relaunches ScreenActivity with a toast code, so that task and the relaunch run concurrently.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.Intent;
import android.os.Environment;

import com.welverex.kuaidou.CDKActivity;
import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.MyApplication;
import com.welverex.kuaidou.OverdueActivity;
import com.welverex.kuaidou.ScreenActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import util.LinkHelper;

/**
 * Runnable whose behaviour is chosen by kind. 0 runs key activation from a CDKActivity, 1 does the
 * same through a ClipboardFocusListener whose host is a CDKActivity, 2 does it for an
 * OverdueActivity, 3 parses ScreenActivity's pending text, and any other value treats payload as
 * an audio URL string to download. Payload must match the type its kind expects, or the cast at
 * the start of the case throws ClassCastException.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run. Only 0, 1, 2 and 3 have their own cases. Every other value,
     * negative ones included, falls to the audio download, so a wrong kind silently becomes a
     * download attempt with a cast of payload to String.
     */
    public final int kind;

    /**
     * Read once at the top of each case and cast there. It is final, so one task always does the
     * same job. The same instance can be run again, but the activation cases then re-read the
     * static pending text, which may have changed since.
     */
    public final Object payload;

    /**
     * Stores both values without checking that payload suits kind. A mismatch only shows when run
     * casts it. In cases 0, 1 and 3, and in the default case, the cast sits outside any try, so
     * the ClassCastException leaves run instead of reaching a toast.
     */
    public BackgroundTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each case ends in break, so exactly one job runs per call. None of the cases returns a
        // value: results reach the user only through toasts, activity restarts, the clipboard and
        // submitLog entries.
        switch(kind) {
            case 0: {
                // Used only as a source of the application context for toasts and for restartApp.
                // Nothing else on the activity is touched, so the work does not depend on it still
                // being in the foreground.
                CDKActivity self = (CDKActivity)payload;
                String t = CDKActivity.pendingCopyText;
                try {
                    // This text is the marker stored when the clipboard could not be read, so no
                    // server call is made. The marker is compared with equals on the static
                    // pendingCopyText, so a null key throws NullPointerException, and the catch below
                    // handles it as a failed activation.
                    if (CDKActivity.pendingCopyText.equals("你还没有复制链接哦")) {
                        // In the marker branch no server call is made at all. The user only sees a
                        // toast about the clipboard permission, and a fixed log entry is sent.
                        DownloadHelper.showToast(self.getApplicationContext(), "剪切板读取失败了，有的手机需要将剪切板权限设置为始终允许才能正常读取到剪切板");
                        DownloadHelper.submitLog("[c == null]", "[c == null]");
                    } else {
                        // 验证卡密
                        String str = DownloadHelper.checkCdk(CDKActivity.pendingCopyText);
                        // checkCdk reports a network failure as the literal "err". Any other reply
                        // goes through Boolean.parseBoolean, so only a case-insensitive "true"
                        // counts as valid and every other reply, including an empty one, counts as
                        // an invalid key.
                        if (!str.equals("err")) {
                            // Reached only when the reply was not "err". The shared temporary key
                            // and every other key are told apart only after the server has already
                            // rejected them.
                            if (!Boolean.parseBoolean(str)) {
                                // 获得为false, 卡密无效
                                if (CDKActivity.pendingCopyText.equals("cdk123456")) {
                                    // For the shared temporary key, a false reply is shown as the
                                    // configured limit message instead of the invalid-key text.
                                    // The log records the limit message and not the key.
                                    DownloadHelper.showToast(self.getApplicationContext(), AppConfig.limitMessage);
                                    DownloadHelper.submitLog("临时卡密激活次数已达上限", "[===" + AppConfig.limitMessage + "===]");
                                } else {
                                    DownloadHelper.showToast(self.getApplicationContext(), "无效卡密，激活失败。手动输入卡密极容易出错、极不推荐，输入卡密请务必使用复制粘贴且不要使用截图提取文字误差大，前来反馈卡密失效的99%用户均为卡密手动输入错误！ 注意：卡密全由数字和小写字母组成！没有大写字母！ (如一定要手动输入请仔细辨别数字1和字母l (字母L的小写)和字母I（字母i的大写）、数字0和字母o等等易混淆字符)");
                                    // The attempted key is written into the log detail, so a
                                    // failed entry can be matched to the exact text that was
                                    // pasted.
                                    DownloadHelper.submitLog("[===无效卡密，激活失败===]", "[===无效卡密，激活失败===]:[" + CDKActivity.pendingCopyText + "]");
                                }
                            } else {
                                // 获得为true, 卡密有效
                                if (DownloadHelper.readCdk().equals(CDKActivity.pendingCopyText)) {
                                    // 本地保存的卡密与输入的卡密相同
                                    String strss = AppConfig.prefs.getString("isValidityDevice", "false");
                                    // A missing preference reads as "false" and leads on to a
                                    // fresh device activation. A stored "err" gets the same
                                    // network-error toast as a failed server call, and no call is
                                    // made.
                                    if (!strss.equals("err")) {
                                        // When the saved key matches and the device flag is
                                        // already true, nothing is sent. The user only sees the
                                        // already-activated toast.
                                        if (Boolean.parseBoolean(strss)) {
                                            DownloadHelper.showToast(self.getApplicationContext(), "已激活过了，现在已经可以去复制视频链接进行下载了（PS: 清除APP数据、换手机需用收藏的卡密重新激活！卡密请妥善保存！因卡密为不记名发放，客服无法受理卡密找回与补发）");
                                        } else {
                                            // getDeviceId is called again for each log line below
                                            // instead of being cached. The logged id therefore
                                            // comes from separate calls from the one passed here.
                                            String str1 = DownloadHelper.activate(CDKActivity.pendingCopyText, DownloadHelper.getDeviceId());
                                            if (!str1.equals("err")) {
                                                // 为本机重新激活
                                                if (Boolean.parseBoolean(str1)) {
                                                    // true激活成功
                                                    DownloadHelper.showToast(self.getApplicationContext(), "已为本机重新激活");
                                                    // On a successful re-activation these four static
                                                    // flags are set to true, and unlike first activation
                                                    // no restart follows. The running process keeps
                                                    // going with the flags changed in place.
                                                    AppConfig.busy = true;
                                                    AppConfig.paused = true;
                                                    MainActivity.cdkCheckBypassed = true;
                                                    MainActivity.deviceCheckBypassed = true;
                                                    DownloadHelper.submitLog("已为本机重新激活", "[===已为本机重新激活===]:[" + CDKActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                                } else {
                                                    // false激活失败
                                                    DownloadHelper.showToast(self.getApplicationContext(), "为本机重新激活失败");
                                                    // The failed re-activation logs both the key and the
                                                    // device id, the same detail as the success entry,
                                                    // so the two outcomes can be compared in the logs.
                                                    DownloadHelper.submitLog("为本机重新激活失败", "[===为本机重新激活失败===]:[" + CDKActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                                }
                                            } else {
                                                // err
                                                DownloadHelper.showToast(self.getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                            }
                                        }
                                    } else {
                                        // err
                                        DownloadHelper.showToast(self.getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                    }
                                } else {
                                    // 如果不同
                                    DownloadHelper.saveCdk(CDKActivity.pendingCopyText);

                                    // saveCdk has already run, so the key stays saved even when
                                    // this call fails or returns "err". A retry with the same key
                                    // then takes the saved-key branch above.
                                    String str1 = DownloadHelper.activate(CDKActivity.pendingCopyText, DownloadHelper.getDeviceId());
                                    // 为本机激活
                                    if (!str1.equals("err")) {
                                        // This is the first-activation path: the key differed from
                                        // the saved one and has just been saved. Only a
                                        // case-insensitive "true" reply leads to the success toast
                                        // and the restart.
                                        if (Boolean.parseBoolean(str1)) {
                                            // 激活成功
                                            DownloadHelper.showToast(self.getApplicationContext(), "成功激活永久卡密！即将重启APP生效");
                                            DownloadHelper.submitLog("成功激活永久卡密！即将重启APP生效", "[===成功激活永久卡密！即将重启APP生效===]:[" + CDKActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                            // The pause lets the success toast show and the
                                            // clipboard write finish before restartApp tears the
                                            // process down. The shared temporary key waits 1000 ms
                                            // and leaves the clipboard alone. Other keys write
                                            // activatedMsg and wait 300 ms.
                                            try {
                                                if (CDKActivity.pendingCopyText.equals("cdk123456")) {
                                                    Thread.sleep(1000L);
                                                } else {
                                                    ClipData clipData1 = ClipData.newPlainText("text", AppConfig.activatedMsg);
                                                    CDKActivity.clipboard.setPrimaryClip(clipData1);
                                                    Thread.sleep(300L);
                                                }
                                            } catch (InterruptedException ie) {
                                                // An interrupted sleep is only turned into a
                                                // stack-trace string. Control still falls through to
                                                // restartApp, so the restart happens even when the
                                                // wait is cut short.
                                                DownloadHelper.stackTraceOf(ie);
                                            }
                                            // Runs after the toast, the log call and the pause, in
                                            // that order. Anything meant to be sent before the
                                            // restart has to be placed above this line.
                                            DownloadHelper.restartApp(self.getApplicationContext());
                                        } else {
                                            // A false reply to activation after a positive key
                                            // check splits the same way as the invalid-key case.
                                            // The shared temporary key gets the limit message, and
                                            // other keys get a contact-support toast whose log
                                            // entry includes the device id.
                                            if (!CDKActivity.pendingCopyText.equals("cdk123456")) {
                                                // 卡密有效但激活失败
                                                DownloadHelper.showToast(self.getApplicationContext(), "卡密有效，但激活失败了。劳烦亲联系客服给您处理");
                                                DownloadHelper.submitLog("卡密有效，但激活失败了。劳烦亲联系客服给您处理", "[===卡密有效，但激活失败了。劳烦亲联系客服给您处理===]:[" + CDKActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                            } else {
                                                // 临时卡密
                                                DownloadHelper.showToast(self.getApplicationContext(), AppConfig.limitMessage);
                                                DownloadHelper.submitLog("临时卡密激活次数已达上限", "[===" + AppConfig.limitMessage + "===]");
                                            }
                                        }
                                    } else {
                                        // err
                                        DownloadHelper.showToast(self.getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                    }
                                }
                            }
                        } else {
                            // err
                            DownloadHelper.showToast(self.getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                        }
                    }
                } catch (Exception e) {
                    // stackTraceOf is called twice, once here and once to build the log text. Any
                    // work it does beyond returning text happens twice.
                    DownloadHelper.stackTraceOf(e);
                    // Catches any Exception in the chain, including a NullPointerException on a
                    // null pending text or a failing DownloadHelper call. Each of these ends in
                    // the same generic failure toast, after the stack trace is logged.
                    DownloadHelper.submitLog("激活异常", "[激活异常]:[" + DownloadHelper.stackTraceOf(e) + "]");
                    DownloadHelper.showToast(self.getApplicationContext(), "出现错误，激活失败（请先关闭该APP后台再打开重试激活）。少部分机型激活可能会出现错误，有劳联系QQ号100000000 为您解决");
                }
            }
            break;
            // The decision chain and its messages match case 0. What differs is that the context
            // comes from the listener's host, and the temporary-key success path also writes a
            // single space to the clipboard.
            case 1: {
                // host is cast to CDKActivity at every use. A listener attached to another
                // activity throws inside the try and reaches the generic error toast.
                final ClipboardFocusListener self = (ClipboardFocusListener)payload;
                try {
                    if (CDKActivity.pendingCopyText.equals("你还没有复制链接哦")) {
                        DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "剪切板读取失败了，有的手机需要将剪切板权限设置为始终允许才能正常读取到剪切板");
                        DownloadHelper.submitLog("[c == null]", "[c == null]");
                    } else {
                        // 验证卡密
                        String str = DownloadHelper.checkCdk(CDKActivity.pendingCopyText);
                        // "err" from the key check leads to the network-error toast at the end of
                        // this chain. Any other reply is parsed as a boolean, exactly as in case
                        // 0.
                        if (!str.equals("err")) {
                            if (!Boolean.parseBoolean(str)) {
                                // 获得为false, 卡密无效
                                if (CDKActivity.pendingCopyText.equals("cdk123456")) {
                                    DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), AppConfig.limitMessage);
                                    DownloadHelper.submitLog("临时卡密激活次数已达上限", "[===" + AppConfig.limitMessage + "===]");
                                } else {
                                    DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "无效卡密，激活失败。手动输入卡密极容易出错、极不推荐，输入卡密请务必使用复制粘贴且不要使用截图提取文字误差大，前来反馈卡密失效的99%用户均为卡密手动输入错误！ 注意：卡密全由数字和小写字母组成！没有大写字母！ (如一定要手动输入请仔细辨别数字1和字母l (字母L的小写)和字母I（字母i的大写）、数字0和字母o等等易混淆字符)");
                                    DownloadHelper.submitLog("[===无效卡密，激活失败===]", "[===无效卡密，激活失败===]:[" + CDKActivity.pendingCopyText + "]");
                                }
                            } else {
                                // 获得为true, 卡密有效
                                if (DownloadHelper.readCdk().equals(CDKActivity.pendingCopyText)) {
                                    // 本地保存的卡密与输入的卡密相同
                                    String strss = AppConfig.prefs.getString("isValidityDevice", "false");
                                    if (!strss.equals("err")) {
                                        if (Boolean.parseBoolean(strss)) {
                                            DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "已激活过了，现在已经可以去复制视频链接进行下载了（PS: 清除APP数据、换手机需用收藏的卡密重新激活！卡密请妥善保存！因卡密为不记名发放，客服无法受理卡密找回与补发）");
                                        } else {
                                            // The final modifier has no effect here. str1 is read
                                            // only within this block, the same as the non-final
                                            // variable in case 0.
                                            final String str1 = DownloadHelper.activate(CDKActivity.pendingCopyText, DownloadHelper.getDeviceId());
                                            if (!str1.equals("err")) {
                                                // 为本机重新激活
                                                if (Boolean.parseBoolean(str1)) {
                                                    // true激活成功
                                                    DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "已为本机重新激活");
                                                    AppConfig.busy = true;
                                                    AppConfig.paused = true;
                                                    MainActivity.cdkCheckBypassed = true;
                                                    MainActivity.deviceCheckBypassed = true;
                                                    DownloadHelper.submitLog("已为本机重新激活", "[===已为本机重新激活===]:[" + CDKActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                                } else {
                                                    // false激活失败
                                                    DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "为本机重新激活失败");
                                                    DownloadHelper.submitLog("为本机重新激活失败", "[===为本机重新激活失败===]:[" + CDKActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                                }
                                            } else {
                                                // err
                                                DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                            }
                                        }
                                    } else {
                                        // err
                                        DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                    }
                                } else {
                                    // 如果不同
                                    DownloadHelper.saveCdk(CDKActivity.pendingCopyText);

                                    // As in case 0, the key is saved before activation is tried. A
                                    // failed attempt therefore still changes which branch the next
                                    // attempt with this key takes.
                                    String str1 = DownloadHelper.activate(CDKActivity.pendingCopyText, DownloadHelper.getDeviceId());
                                    // 为本机激活
                                    if (!str1.equals("err")) {
                                        if (Boolean.parseBoolean(str1)) {
                                            // 激活成功
                                            DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "成功激活永久卡密！即将重启APP生效");
                                            DownloadHelper.submitLog("成功激活永久卡密！即将重启APP生效", "[===成功激活永久卡密！即将重启APP生效===]:[" + CDKActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                            // Unlike case 0, the temporary key also replaces the
                                            // clipboard, with a single space. After the restart
                                            // the same key is therefore not left on the clipboard
                                            // to be read again.
                                            try {
                                                long sleepTime;
                                                if (CDKActivity.pendingCopyText.equals("cdk123456")) {
                                                    ClipData clipData = ClipData.newPlainText("text", " ");
                                                    CDKActivity.clipboard.setPrimaryClip(clipData);
                                                    sleepTime = 1000L;
                                                } else {
                                                    ClipData clipData1 = ClipData.newPlainText("text", AppConfig.activatedMsg);
                                                    CDKActivity.clipboard.setPrimaryClip(clipData1);
                                                    sleepTime = 300L;
                                                }
                                                // One sleep is shared by both branches, with the
                                                // length picked above: 1000 ms for the temporary key
                                                // and 300 ms otherwise. If setPrimaryClip throws,
                                                // the exception skips the sleep and the restart,
                                                // because this try only catches
                                                // InterruptedException, and the outer catch shows
                                                // the failure toast.
                                                Thread.sleep(sleepTime);
                                            } catch (InterruptedException ie) {
                                                DownloadHelper.stackTraceOf(ie);
                                            }
                                            // The restart uses the host's application context. A
                                            // host that is not a CDKActivity would already have
                                            // failed at the first cast inside the try.
                                            DownloadHelper.restartApp(((CDKActivity) self.host).getApplicationContext());
                                        } else {
                                            if (!CDKActivity.pendingCopyText.equals("cdk123456")) {
                                                // 卡密有效但激活失败
                                                DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "卡密有效，但激活失败了。劳烦亲联系客服给您处理");
                                                DownloadHelper.submitLog("卡密有效，但激活失败了。劳烦亲联系客服给您处理", "[===卡密有效，但激活失败了。劳烦亲联系客服给您处理===]:[" + CDKActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                            } else {
                                                // 临时卡密
                                                DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), AppConfig.limitMessage);
                                                DownloadHelper.submitLog("临时卡密激活次数已达上限", "[===" + AppConfig.limitMessage + "===]");
                                            }
                                        }
                                    } else {
                                        // err
                                        DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                    }
                                }
                            }
                        } else {
                            // err
                            DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                        }
                    }
                } catch (Exception e) {
                    DownloadHelper.stackTraceOf(e);
                    DownloadHelper.submitLog("激活异常", "[激活异常]:[" + DownloadHelper.stackTraceOf(e) + "]");
                    DownloadHelper.showToast(((CDKActivity) self.host).getApplicationContext(), "出现错误，激活失败（请先关闭该APP后台再打开重试激活）。少部分机型激活可能会出现错误，有劳联系QQ号100000000 为您解决");
                }
            }
            break;
            // This is the same chain again for the expired-licence screen. Every read of the
            // pending text and the clipboard goes to OverdueActivity's static fields, and every
            // cast of host is to OverdueActivity.
            case 2: {
                // Reads OverdueActivity's own static pendingCopyText and clipboard, not
                // CDKActivity's, so the two screens keep separate state.
                final ClipboardFocusListener self = (ClipboardFocusListener)payload;
                try {
                    // A null pending text on OverdueActivity throws here. The exception is caught
                    // below and shown as the shorter failure toast used by this case.
                    if (OverdueActivity.pendingCopyText.equals("你还没有复制链接哦")) {
                        DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "剪切板读取失败了，有的手机需要将剪切板权限设置为始终允许才能正常读取到剪切板");
                        DownloadHelper.submitLog("[c == null]", "[c == null]");
                    } else {
                        // 验证卡密
                        String str = DownloadHelper.checkCdk(OverdueActivity.pendingCopyText);
                        if (!str.equals("err")) {
                            if (!Boolean.parseBoolean(str)) {
                                // 获得为false, 卡密无效
                                if (OverdueActivity.pendingCopyText.equals("cdk123456")) {
                                    DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), AppConfig.limitMessage);
                                    DownloadHelper.submitLog("临时卡密激活次数已达上限", "[===" + AppConfig.limitMessage + "===]");
                                } else {
                                    DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "无效卡密，激活失败。手动输入卡密极容易出错、极不推荐，输入卡密请务必使用复制粘贴且不要使用截图提取文字误差大，前来反馈卡密失效的99%用户均为卡密手动输入错误！ 注意：卡密全由数字和小写字母组成！没有大写字母！ (如一定要手动输入请仔细辨别数字1和字母l (字母L的小写)和字母I（字母i的大写）、数字0和字母o等等易混淆字符)");
                                    DownloadHelper.submitLog("[===无效卡密，激活失败===]", "[===无效卡密，激活失败===]:[" + OverdueActivity.pendingCopyText + "]");
                                }
                            } else {
                                // 获得为true, 卡密有效
                                if (DownloadHelper.readCdk().equals(OverdueActivity.pendingCopyText)) {
                                    // 本地保存的卡密与输入的卡密相同
                                    String strss = AppConfig.prefs.getString("isValidityDevice", "false");
                                    // The device flag is read from the same shared AppConfig.prefs
                                    // key as in the other two cases. Activating from either screen
                                    // therefore affects the branch taken here.
                                    if (!strss.equals("err")) {
                                        if (Boolean.parseBoolean(strss)) {
                                            DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "已激活过了，现在已经可以去复制视频链接进行下载了（PS: 清除APP数据、换手机需用收藏的卡密重新激活！卡密请妥善保存！因卡密为不记名发放，客服无法受理卡密找回与补发）");
                                        } else {
                                            String str1 = DownloadHelper.activate(OverdueActivity.pendingCopyText, DownloadHelper.getDeviceId());
                                            if (!str1.equals("err")) {
                                                // 为本机重新激活
                                                if (Boolean.parseBoolean(str1)) {
                                                    // true激活成功
                                                    DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "已为本机重新激活");
                                                    // Even from OverdueActivity, a successful
                                                    // re-activation sets MainActivity's static flags,
                                                    // the same ones that cases 0 and 1 set.
                                                    AppConfig.busy = true;
                                                    AppConfig.paused = true;
                                                    MainActivity.cdkCheckBypassed = true;
                                                    MainActivity.deviceCheckBypassed = true;
                                                    DownloadHelper.submitLog("已为本机重新激活", "[===已为本机重新激活===]:[" + OverdueActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                                } else {
                                                    // false激活失败
                                                    DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "为本机重新激活失败");
                                                    DownloadHelper.submitLog("为本机重新激活失败", "[===为本机重新激活失败===]:[" + OverdueActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                                }
                                            } else {
                                                // err
                                                DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                            }
                                        }
                                    } else {
                                        // err
                                        DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                    }
                                } else {
                                    // 如果不同
                                    DownloadHelper.saveCdk(OverdueActivity.pendingCopyText);

                                    // Key saving and activation happen in the same order as in
                                    // cases 0 and 1, with OverdueActivity's pending text as the
                                    // key.
                                    String str1 = DownloadHelper.activate(OverdueActivity.pendingCopyText, DownloadHelper.getDeviceId());
                                    // 为本机激活
                                    if (!str1.equals("err")) {
                                        if (Boolean.parseBoolean(str1)) {
                                            // 激活成功
                                            DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "成功激活永久卡密！即将重启APP生效");
                                            DownloadHelper.submitLog("成功激活永久卡密！即将重启APP生效", "[===成功激活永久卡密！即将重启APP生效===]:[" + OverdueActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                            try {
                                                // Matches case 1. The temporary key blanks
                                                // OverdueActivity's clipboard to a single space and
                                                // waits 1000 ms, while other keys write activatedMsg
                                                // and wait 300 ms.
                                                if (OverdueActivity.pendingCopyText.equals("cdk123456")) {
                                                    ClipData clipData = ClipData.newPlainText("text", " ");
                                                    OverdueActivity.clipboard.setPrimaryClip(clipData);
                                                    Thread.sleep(1000L);
                                                } else {
                                                    ClipData clipData1 = ClipData.newPlainText("text", AppConfig.activatedMsg);
                                                    OverdueActivity.clipboard.setPrimaryClip(clipData1);
                                                    Thread.sleep(300L);
                                                }
                                            } catch (InterruptedException ie) {
                                                DownloadHelper.stackTraceOf(ie);
                                            }
                                            DownloadHelper.restartApp(((OverdueActivity) self.host).getApplicationContext());
                                        } else {
                                            if (!OverdueActivity.pendingCopyText.equals("cdk123456")) {
                                                // 卡密有效但激活失败
                                                DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "卡密有效，但激活失败了。劳烦亲联系客服给您处理");
                                                DownloadHelper.submitLog("卡密有效，但激活失败了。劳烦亲联系客服给您处理", "[===卡密有效，但激活失败了。劳烦亲联系客服给您处理===]:[" + OverdueActivity.pendingCopyText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                            } else {
                                                // 临时卡密
                                                DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), AppConfig.limitMessage);
                                                DownloadHelper.submitLog("临时卡密激活次数已达上限", "[===" + AppConfig.limitMessage + "===]");
                                            }
                                        }
                                    } else {
                                        // err
                                        DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                    }
                                }
                            }
                        } else {
                            // err
                            DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                        }
                    }
                } catch (Exception e) {
                    DownloadHelper.stackTraceOf(e);
                    DownloadHelper.submitLog("激活异常", "[激活异常]:[" + DownloadHelper.stackTraceOf(e) + "]");
                    // This failure toast leaves out the advice to close and reopen the app that
                    // cases 0 and 1 include. Everything else in the catch is the same.
                    DownloadHelper.showToast(((OverdueActivity) self.host).getApplicationContext(), "出现错误，激活失败。少部分机型激活可能会出现错误，有劳联系QQ号100000000 为您解决");
                }
            }
            break;
            case 3: {
                // This case has no try around the parsing, the list access or startActivity. An
                // exception in any of them leaves run, and no relaunch of ScreenActivity happens.
                ScreenActivity self = (ScreenActivity)payload;
                DownloadHelper.submitLog("全平台解析", "[===全平台解析===]");
                // Taken just before parseLink, so the elapsed time logged on the next line covers
                // only the parse call.
                long currentTimeMillis = System.currentTimeMillis();
                ArrayList<String> parseResult = LinkHelper.parseLink(self.pendingText.get());
                DownloadHelper.submitLog("解析耗时", "[===解析耗时===]:[" + (System.currentTimeMillis() - currentTimeMillis) + " ms]");
                String showToast;
                // Element 0 is compared with "true" as a string. An empty list throws
                // IndexOutOfBoundsException here, and a null first element throws
                // NullPointerException. Neither is caught in this case.
                if (parseResult.get(0).equals("true")) {
                    DownloadHelper.submitLog("解析成功", "[===解析成功===]:[" + parseResult.get(1) + "]");
                    // lastText is set before ActionTask is queued, so the worker and the clipboard
                    // code below see the same description.
                    self.lastText.set(parseResult.get(parseResult.size() - 1));
                    // The toast code depends only on element 1. For example, ["true", "atlas",
                    // ..., desc] gives "2", and ["true", "video", ..., desc] gives "1".
                    String toastCode = !parseResult.get(1).equals("atlas") ? "1" : "2";
                    // The whole parse list and the activity go to ActionTask kind 3 on the shared
                    // pool. That task runs alongside the clipboard work and the relaunch below, so
                    // its timing relative to them is not fixed.
                    MyApplication.workerPool.execute(new ActionTask(3, self, parseResult));

                    // copyDesc takes precedence. When it is on, clearClip is never checked, even
                    // if both preferences are set.
                    if (AppConfig.prefs.getBoolean("copyDesc", false)) {
                        try {
                            String s2 = self.lastText.get();
                            // A null or empty description still replaces the clipboard, with a
                            // single space. With copyDesc on, the old clipboard text is therefore
                            // never left in place.
                            if (s2 != null && !s2.equals("")) {
                                ClipData clipData = ClipData.newPlainText("text", s2);
                                ScreenActivity.clipboardManager.setPrimaryClip(clipData);
                                DownloadHelper.submitLog("文案复制成功", "[===文案复制成功===]");
                            } else {
                                ClipData clipData = ClipData.newPlainText("text", " ");
                                ScreenActivity.clipboardManager.setPrimaryClip(clipData);
                                DownloadHelper.submitLog("文案为空", "[===文案为空===]");
                            }
                        } catch (Exception e) {
                            DownloadHelper.stackTraceOf(e);
                            DownloadHelper.submitLog("异常详情", DownloadHelper.stackTraceOf(e));
                        }
                    } else if (AppConfig.prefs.getBoolean("clearClip", false)) {
                        ClipData clipData = ClipData.newPlainText("text", " ");
                        ScreenActivity.clipboardManager.setPrimaryClip(clipData);
                        DownloadHelper.submitLog("剪切板清空成功", "[===剪切板清空成功===]");
                    } else {
                        DownloadHelper.submitLog("保留剪切板文本", "[===保留剪切板文本===]");
                    }
                    // The intent is built from the application context but started from the
                    // activity. The new ScreenActivity reads the outcome from the showToast extra.
                    Intent intent = new Intent(MyApplication.appContext, ScreenActivity.class);
                    intent.putExtra("showToast", toastCode);
                    // ScreenActivity starts in a fresh task, and the task it replaces is cleared.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    self.startActivity(intent);
                } else {
                    DownloadHelper.submitLog("解析失败", "[===解析失败===]:" + parseResult);
                    // The whole list is turned into text and searched for the placeholder marker.
                    // For example, a list whose text contains that marker gives "8", and any other
                    // failed result gives "0".
                    if (parseResult.toString().contains("默认解析失败占位集合")) {
                        showToast = "8";
                    } else {
                        showToast = "0";
                    }
                    // Same relaunch as the success path, but with the failure code. Here no
                    // ActionTask is queued and the clipboard is not touched.
                    Intent intent = new Intent(MyApplication.appContext, ScreenActivity.class);
                    intent.putExtra("showToast", showToast);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    self.startActivity(intent);
                }
            }
            break;
            default: {
                // Payload must be a String URL. Any other type throws ClassCastException here,
                // before the downMusic preference is even read.
                String url2 = (String) payload;
                // Starts at -1 and is set to 1 only after both streams have closed without an
                // exception. The success log below depends on this value alone.
                int temp = -1;
                String s3;
                String s4;
                // With downMusic off, no connection is opened. Only the skip entry is logged,
                // through the single submitLog call at the end.
                if (AppConfig.prefs.getBoolean("downMusic", false)) {
                    DownloadHelper.submitLog("即将下载音频", "[===即将下载音频===]");
                    try {
                        // A malformed URL, a failed connection or a timeout throws inside this
                        // try. That ends in the failure log instead of leaving run.
                        URL u2 = new URL(url2);
                        URLConnection con2 = u2.openConnection();
                        // Both the connect timeout and the read timeout are 8000 ms. A stalled
                        // read fails after that long with no data, not after the whole download
                        // takes that long.
                        con2.setConnectTimeout(8 * 1000);
                        con2.setReadTimeout(8 * 1000);
                        String ext2 = ".mp3";
                        // When external storage is not mounted, nothing is written and no
                        // exception is thrown. temp stays -1, so a failure is logged anyway.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            String savePath = Environment.getExternalStorageDirectory() + "/快抖去水印/快抖-音频/";
                            File file = new File(savePath);
                            // The result of mkdirs is not checked. If the folder cannot be made,
                            // the FileOutputStream below throws and the catch logs the failure.
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            String mp3 = DownloadHelper.newFileName();
                            // The last four characters of the generated name are swapped for
                            // ".mp3". For example, "abc.mp4" becomes "abc.mp3". A name shorter
                            // than four characters throws StringIndexOutOfBoundsException, which
                            // the catch handles.
                            String sourceMp3 = savePath + mp3.substring(0, mp3.length() - 4) + ext2;
                            File sourceFile = new File(sourceMp3);
                            // Resources open in order, so the output file is created or truncated
                            // before the input stream is requested. Both streams are closed when
                            // the block ends, even on an exception.
                            try (BufferedOutputStream bos2 = new BufferedOutputStream(new FileOutputStream(sourceFile));
                                 BufferedInputStream bis2 = new BufferedInputStream(con2.getInputStream())) {
                                int len2;
                                // Copies one byte per read call. The two buffered streams keep
                                // this from becoming one system call per byte, and -1 marks the
                                // end of the response body.
                                while ((len2 = bis2.read()) != -1) {
                                    bos2.write(len2);
                                }
                            }
                            temp = 1;
                        }
                    } catch (Exception e) {
                        DownloadHelper.stackTraceOf(e);
                        DownloadHelper.submitLog("MP3音频下载异常", "[MP3音频下载异常]:[" + DownloadHelper.stackTraceOf(e) + "]");
                    }
                    // Only two outcomes are logged. A download that fails in any way, or that
                    // never starts because storage was missing, is recorded under the same failure
                    // entry.
                    if (temp == 1) {
                        s3 = "音频下载成功";
                        s4 = "[===音频下载成功===]";
                    } else {
                        s3 = "音频下载失败";
                        s4 = "[===音频下载失败===]";
                    }
                } else {
                    s3 = "不下载音频";
                    s4 = "[===不下载音频===]";
                }
                // Exactly one summary entry is sent per run of this case, whichever of the three
                // outcomes was chosen above.
                DownloadHelper.submitLog(s3, s4);
            }
        }
    }
}
