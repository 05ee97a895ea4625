/*
 * Runs one of several jobs chosen by an integer kind, casting target and payload to the types that
 * job expects, so a caller that pairs a kind with the wrong types gets a ClassCastException. Kind
 * 0 launches a payment app from BuyCDK and falls back according to the WebBuy preference. Kind 1
 * hands off to MainActivity's parse-and-download routine, and kind 2 shows a QR bitmap with a
 * countdown and then queues a QrPayTask. Kind 3 consumes a media list, downloads it in batches on
 * the worker pool or as one video, then relaunches ScreenActivity with a showToast code. Kind 4
 * sends a report, kind 5 shows a toast, and any other kind sets a TextView's text.
 */
package app.clipboard;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.welverex.kuaidou.BuyCDK;
import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.MyApplication;
import com.welverex.kuaidou.QRCodeActivity;
import com.welverex.kuaidou.ScreenActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import util.LinkHelper;

import static app.clipboard.DownloadHelper.downloadFile;
import static app.clipboard.DownloadHelper.formatDuration;
import static app.clipboard.DownloadHelper.initReport;
import static app.clipboard.DownloadHelper.sendReport;
import static app.clipboard.DownloadHelper.setTextOnMain;
import static app.clipboard.DownloadHelper.showToast;
import static app.clipboard.DownloadHelper.stackTraceOf;
import static app.clipboard.DownloadHelper.submitLog;

/**
 * The three fields are final and set only in the constructor, so each instance is tied to one job
 * and its arguments.
 */
public final class ActionTask implements Runnable {
    /**
     * Selects the branch in run; values 0 to 5 have their own case, and every other value takes
     * the default setText branch.
     */
    public final int kind;
    /**
     * Per kind: BuyCDK, MainActivity, QRCodeActivity, ScreenActivity, the toast text for kind 5,
     * or a TextView; unused by kind 4.
     */
    public final Object target;
    /**
     * Per kind: an AtomicBoolean flag, a ProgressDialog, a Bitmap, a list of strings, the report
     * text, a Context for kind 5, or the new text.
     */
    public final Object payload;

    public ActionTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // 调起支付宝扫码支付，失败时按配置改用网页、QQ客服或微信客服
                BuyCDK activity = (BuyCDK) target;
                // Shared with the caller; it is set to true only when launching the payment app
                // throws.
                AtomicBoolean longPressFlagBuy = (AtomicBoolean) payload;
                try {
                    // parseUri may throw on a malformed URI, and startActivity throws when no
                    // installed app handles the intent; both land in the catch below.
                    Intent intent = Intent.parseUri("alipays://platformapi/startapp?saId=10000007&qrcode=" + BuyCDK.payUrl, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivity(intent);
                    submitLog("成功调用支付宝", "[===成功调用支付宝===]:[" + BuyCDK.payUrl + "]");
                } catch (Exception e) {
                    // The flag is set before any fallback runs, so the caller sees the failure
                    // whichever fallback follows.
                    longPressFlagBuy.set(true);
                    submitLog("异常调用支付宝", "[===异常调用支付宝===]:[" + stackTraceOf(e) + "]");
                    String showText;
                    String logText;
                    // A WebBuy value of "1" opens the buy page, "2" tries the chat app, and any
                    // other value, including the "0" default, copies the contact id.
                    if (AppConfig.prefs.getString("WebBuy", "0").equals("1")) {//使用网页购买
                        showToast(activity.getApplicationContext(), "支付宝未安装~ 为你跳转网页使用微信购买");
                        try {
                            // Pauses this thread for 500 ms before opening the page; an
                            // interruption is swallowed and the page still opens.
                            Thread.sleep(500L);
                        } catch (InterruptedException e5) {
                            stackTraceOf(e5);
                        }
                        // Falls back to the built-in shop address when the buyUrl preference is
                        // absent.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.prefs.getString("buyUrl", "https://shop.example/details/ITEM"))));
                        showText = "支付宝未安装~ 跳转到网页购买";
                        logText = "[===支付宝未安装~ 跳转到网页购买===]";
                    } else if (AppConfig.prefs.getString("WebBuy", "0").equals("2")) {
                        //使用QQ客服买卡
                        try {
                            // On success this branch logs on its own and returns, skipping the
                            // shared submitLog below.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));//直接跳转聊天
                            submitLog("支付宝未安装~ 跳转到QQ客服", "[===支付宝未安装~ 跳转到QQ客服===]");
                            showToast(activity.getApplicationContext(), "支付宝未安装，推荐选择微信支付渠道购买。也可联系QQ客服购买（先加为好友才有发红包功能，也可让客服发微信或支付宝收款码）");
                            return;
                        } catch (Exception e6) {
                            e6.toString();
                            // If the chat app cannot be opened, the contact id is copied instead,
                            // but only when BuyCDK.clipboard has been set, which
                            // ClipboardFocusListener mode 0 does on the first focus gain.
                            showToast(activity.getApplicationContext(), "支付宝未安装，推荐选择微信支付渠道购买。也可联系客服购买（客服微信号helpdesk001已复制到剪切板，可添加微信购买）");
                            ClipData myClip = ClipData.newPlainText("text", "helpdesk001");
                            if (BuyCDK.clipboard != null) {
                                BuyCDK.clipboard.setPrimaryClip(myClip);
                            }
                            showText = "支付宝和QQ均未安装~ 微信号已复制";
                            logText = "[===支付宝和QQ均未安装~ 微信号已复制===]";
                        }
                    } else {
                        showToast(activity.getApplicationContext(), "支付宝未安装，推荐选择微信支付渠道购买。也可联系客服购买（客服微信号helpdesk001已复制到剪切板，可添加微信购买）");
                        // Without a clipboard nothing is copied, and the logged text records that
                        // case.
                        if (BuyCDK.clipboard != null) {
                            ClipData myClip = ClipData.newPlainText("text", "helpdesk001");
                            BuyCDK.clipboard.setPrimaryClip(myClip);
                            showText = "微信号已复制";
                            logText = "[===微信号已复制===]";
                        } else {
                            showText = "clipboard对象为空";
                            logText = "[===clipboard对象为空===]";
                        }
                    }
                    // A single log call covers every fallback outcome that did not return early.
                    submitLog(showText, logText);
                }
                return;
            }
            case 1: {
                // The MainActivity helper does all the work for this kind.
                MainActivity.runParseAndDownload((MainActivity) target, (ProgressDialog) payload);
                return;
            }
            case 2: {
                // 显示二维码和支付倒计时
                QRCodeActivity activity = (QRCodeActivity) target;
                Bitmap qrCodeBitmap = (Bitmap) payload;
                activity.qrImageView.setImageBitmap(qrCodeBitmap);
                AtomicLong countdownEndMillis = MyApplication.countdownEndMillis;
                // Remaining time is the end timestamp minus now; with the end 90,000 ms ahead,
                // formatDuration gets 90000 and the log shows 90000 / 1000 = 90 seconds.
                setTextOnMain(activity.warningText, "支付倒计时：" + formatDuration(countdownEndMillis.get() - System.currentTimeMillis()));
                setTextOnMain(activity.extraText, " 截屏后 > 使用微信扫一扫付款");
                submitLog("显示支付倒计时", "[===显示支付倒计时===]:[倒计时：" + (countdownEndMillis.get() - System.currentTimeMillis()) / 1000L + "]");
                // The QrPayTask is queued only after the bitmap and texts have been set.
                MyApplication.workerPool.execute(new QrPayTask(activity, 3));
                return;
            }
            case 3: {
                ScreenActivity activity = (ScreenActivity) target;
                // Unchecked cast; the list is modified in place, so the caller's list is changed
                // too.
                ArrayList<String> imageUrls = (ArrayList<String>) payload;
                Intent intent;
                Intent intent2; //弹窗
                intent = new Intent();
                // The list is consumed destructively: its first element is dropped, the last is
                // the description and the next-to-last the audio address, then the new first
                // element is the media type. At least four entries are needed before any media
                // remain.
                imageUrls.remove(0);
                final String description = imageUrls.get(imageUrls.size() - 1);
                imageUrls.remove(imageUrls.size() - 1);
                final String audioUrl = imageUrls.get(imageUrls.size() - 1);
                imageUrls.remove(imageUrls.size() - 1);

                // An audio address containing "http" is handed to a background download task;
                // processing continues without waiting for it.
                if (audioUrl.contains("http")) {
                    MyApplication.workerPool.execute(new BackgroundTask(4, audioUrl));
                }

                long startTime = System.currentTimeMillis();
                // Polls every 100 ms for up to 2000 ms for the media scanner to connect;
                // processing continues even if it never does.
                while (System.currentTimeMillis() - startTime < 2000) {//最多等待2000ms连接
                    if (MyApplication.mediaScanner.isConnected()) break;
                    else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            stackTraceOf(e);
                        }
                    }
                }
                MyApplication.mediaScanner.isConnected();
                // Any type other than "video" is treated as an image set.
                String mediaType = imageUrls.get(0);
                imageUrls.remove(0);
                if (!mediaType.equals("video")) {//图集：分批交给线程池解析和下载
                    long waitStart = System.currentTimeMillis();//开始计时
                    int mediaCount = imageUrls.size();
                    int batchSize = 1;//每批条数，至少1条
                    if (mediaCount > 10) {//超过10条时，按最多10批分配
                        // Sets the batch size to ceil(n / 10), so there are never more than 10
                        // batches; 25 items give 1 + 24 / 10 = 3 per batch and 9 batches, and 10
                        // or fewer items get one item per batch.
                        batchSize += (mediaCount - 1) / 10;
                    }

                    // Both counters are shared by every BatchDownloadTask; savedCounter is what
                    // the wait loop below polls.
                    final AtomicInteger fileSequence = new AtomicInteger(0);//文件序号
                    final AtomicInteger savedCounter = new AtomicInteger(0);//保存成功的个数
                    int batchStart = 0; //当前批次起始下标
                    int currentEndIndex; //当前批次结束下标
                    ArrayList<List<String>> bulkImagesList = new ArrayList<>();
                    int totalImageCount = imageUrls.size();
                    for (; batchStart < totalImageCount; batchStart = currentEndIndex) {
                        currentEndIndex = batchStart + batchSize;
                        // subList returns views backed by imageUrls, so that list must not be
                        // structurally changed while the batches are running.
                        bulkImagesList.add(imageUrls.subList(batchStart, Math.min(currentEndIndex, totalImageCount)));
                    }
                    bulkImagesList.size();
                    for (List<String> smallBulkImages : bulkImagesList) {
                        Runnable task = new BatchDownloadTask(smallBulkImages, fileSequence, savedCounter);
                        MyApplication.workerPool.execute(task);
                    }
                    // 最多等待5000ms，全部完成则提前结束
                    while (System.currentTimeMillis() - waitStart < 5000) {
                        try {
                            Thread.sleep(100);
                            // Stops waiting only when every item is saved; otherwise the loop ends
                            // 5000 ms after waitStart, which was taken before the batches were
                            // built.
                            if (savedCounter.get() == mediaCount) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            stackTraceOf(e);
                        }
                    }
                    savedCounter.get();
                    // Any positive count, even a partial one after the timeout, selects code "4";
                    // zero selects "6".
                    if (savedCounter.get() > 0) {
                        intent.setClass(MyApplication.appContext, ScreenActivity.class);
                        intent.putExtra("showToast", "4"); //弹框
                    } else {
                        intent.setClass(MyApplication.appContext, ScreenActivity.class);
                        intent.putExtra("showToast", "6"); //弹框
                    }
                    // Clears the current task so the relaunched ScreenActivity becomes its root
                    // and reads the showToast extra.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2 = intent;
                    activity.startActivity(intent2);//弹框
                } else {//是视频时本机下载
                    // Only the first remaining entry is downloaded; return 1 selects "3", 2
                    // selects "5", -20 or -2 selects "7", and anything else selects "6".
                    int downType = downloadFile(imageUrls.get(0), true, description);
                    if (downType == 1) {
                        intent.setClass(MyApplication.appContext, ScreenActivity.class);
                        intent.putExtra("showToast", "3"); //弹框
                    } else if (downType == 2) {
                        // For codes 2, -20 and -2, the same URL and description are also passed to
                        // LinkHelper's system download.
                        LinkHelper.submitSystemDownload(MyApplication.appContext, imageUrls.get(0), description);
                        intent.setClass(MyApplication.appContext, ScreenActivity.class);
                        intent.putExtra("showToast", "5"); //弹框
                    } else if (downType == -20 || downType == -2) {
                        LinkHelper.submitSystemDownload(MyApplication.appContext, imageUrls.get(0), description);
                        intent.setClass(MyApplication.appContext, ScreenActivity.class);
                        intent.putExtra("showToast", "7"); //弹框
                    } else {
                        intent.setClass(MyApplication.appContext, ScreenActivity.class);
                        intent.putExtra("showToast", "6"); //弹框
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent2 = intent;
                    activity.startActivity(intent2);//弹框
                    Objects.toString(MyApplication.appContext);
                }
                return;
            }
            case 4: {
                String reportText = (String) payload;
                System.currentTimeMillis();
                try {
                    initReport();
                    // initReport must run before sendReport; any exception from either is
                    // swallowed, so the caller gets no failure signal.
                    sendReport(reportText);
                } catch (Exception e) {
                    e.toString();
                }
                System.currentTimeMillis();
                return;
            }
            case 5: {
                // Unlike the other kinds, target holds the text and payload holds the Context.
                String content = (String) target;
                Context context = (Context) payload;
                if (MyApplication.toast != null) {
                    // Cancels the previous toast in the shared static field, so a new message
                    // replaces it instead of queueing behind it.
                    MyApplication.toast.cancel();
                }
                // The five listed progress and success messages use a short duration, and all
                // other text uses a long one.
                if (content.equals("正在解析") || content.equals("视频解析成功，即将下载") || content.equals("图集解析成功，即将下载") || content.equals("视频下载成功♥♥♥♥♥♥") || content.equals("图集下载成功♥♥♥♥♥♥")) {
                    MyApplication.toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
                } else {
                    MyApplication.toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_LONG);
                }
                MyApplication.toast.show();
                return;
            }
            default: {
                // Any kind without its own case ends up here, so its target must be a TextView.
                TextView txtUpload = (TextView) target;
                String text = (String) payload;
                txtUpload.setText(text);
                return;
            }
        }
    }
}
