/*
 * Runs one of several jobs, chosen by the integer mode given at construction, all sharing the
 * ClipboardWatcher host's activity and static state on MainActivity, MyApplication and AppConfig.
 * Mode 0 waits for a configurable delay and then posts a mode-6 task to the main looper; that task
 * falls into the default branch, which opens a guide page and queues an ActivationTask. Mode 1
 * checks and activates the card key in MainActivity.clipboardText through DownloadHelper and
 * reports each outcome by toast and submitLog. Modes 2, 3 and 4 read remote text over
 * URLConnection and update a button, the version line or the notice board. Mode 3 may queue mode
 * 5, which builds an update request and sends it as a GET, a JSON POST or a form POST.
 */
package app.clipboard;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import service.UpdateHttpService;

import com.xuexiang.xupdate.service.DownloadService;
import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.MyApplication;

import request.RequestBuilder;
import client.FormRequest;
import client.HttpExecutor;
import client.JsonRequest;
import checker.UpdateChecker;
import okhttp3.MediaType;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import util.UpdateUtils;
import update.UpdateBuilder;
import update.UpdateRequest;
import update.UpdateState;
import callback.ResultCallback;
import listener.UpdateCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Runnable whose behaviour is fixed by mode; instances are posted to the main looper (mode 6
 * from mode 0) or run on MyApplication.workerPool (mode 5 from mode 3), so the thread depends on
 * which task created it.
 */
public final class ClipboardWatcherTask implements Runnable {
    /**
     * Values 0 to 5 each have their own case; any other value, including the 6 used by mode 0,
     * runs the default branch.
     */
    public final int mode;
    /**
     * Provides the activity used for context, toasts and views, and is passed on unchanged to any
     * task this one creates.
     */
    public final ClipboardWatcher host;

    /**
     * Stores both arguments without checks; a null host fails only when a branch first uses it.
     */
    public ClipboardWatcherTask(ClipboardWatcher host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0: {
                try {
                    // The delay in milliseconds is stored as a string under prefs key "SleEP" and
                    // defaults to "2000". A non-numeric value makes parseLong throw
                    // NumberFormatException, which this catch does not handle, so run() ends
                    // without posting anything.
                    Thread.sleep(Long.parseLong(AppConfig.prefs.getString("SleEP","2000")));
                } catch (InterruptedException e) {
                    // An interruption is only logged, and the post below still runs, so the
                    // follow-up task is scheduled even when the sleep is cut short.
                    DownloadHelper.stackTraceOf(e);
                }
                // The follow-up runs on the UI thread; mode 6 has no case of its own, so it takes
                // the default branch.
                new Handler(Looper.getMainLooper()).post(new ClipboardWatcherTask(host,6));
                return;
            }
            case 1: {
                ClipboardWatcher host = this.host;
                // Calling getClass() throws NullPointerException right away if host is null,
                // before any toast or network work starts.
                host.getClass();
                // These are default log titles; several branches below overwrite s and s2 before
                // they pass them to submitLog.
                String s = "已为本机重新激活";
                String s2 = "为本机重新激活失败";
                DownloadHelper.logThreadName();
                try {
                    // When the clipboard holds this sentinel text, no network call is made and the
                    // user gets only a toast and a log entry.
                    if (MainActivity.clipboardText.equals("你还没有复制链接哦")) {
                        DownloadHelper.showToast(host.activity.getApplicationContext(), "剪切板读取失败了，有的手机需要将剪切板权限设置为始终允许才能正常读取到剪切板");
                        DownloadHelper.submitLog("[c == null]", "[c == null]");
                        return;
                    }
                    // checkCdk answers "err" on a network failure; any other answer goes to
                    // Boolean.parseBoolean, so only "true" (in any letter case) counts as valid
                    // and everything else lands in the invalid-key branch.
                    String q = DownloadHelper.checkCdk(MainActivity.clipboardText);
                    if (q.equals("err")) {
                        DownloadHelper.showToast(host.activity.getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                        return;
                    }
                    boolean parseBoolean = Boolean.parseBoolean(q);
                    StringBuilder sb = new StringBuilder();
                    if (parseBoolean) {
                        // If the valid key equals the stored key, this install has already used
                        // it, so the code checks the cached device flag instead of saving the key
                        // again.
                        String v = DownloadHelper.readCdk();
                        if (v.equals(MainActivity.clipboardText)) {
                            // The flag is read as a string that defaults to "false": "err" means a
                            // network failure, "true" means already active, and any other value
                            // falls through to a new activation.
                            String string = AppConfig.prefs.getString("isValidityDevice","false");
                            if (string.equals("err")) {
                                DownloadHelper.showToast(host.activity.getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                return;
                            }
                            if (Boolean.parseBoolean(string)) {
                                DownloadHelper.showToast(host.activity.getApplicationContext(), "已激活过了，现在已经可以去复制视频链接进行下载了（PS: 清除APP数据、换手机需用收藏的卡密重新激活！卡密请妥善保存！因卡密为不记名发放，客服无法受理卡密找回与补发）");
                                return;
                            }
                            // activate follows the same convention as checkCdk: "err" for a
                            // network failure, otherwise a string parsed as a boolean.
                            String c = DownloadHelper.activate(MainActivity.clipboardText, DownloadHelper.getDeviceId());
                            if (c.equals("err")) {
                                DownloadHelper.showToast(host.activity.getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                                return;
                            }
                            boolean parseBoolean2 = Boolean.parseBoolean(c);
                            StringBuilder sb2 = new StringBuilder();
                            if (parseBoolean2) {
                                DownloadHelper.showToast(host.activity.getApplicationContext(), "已为本机重新激活");
                                // On successful re-activation these four static flags are set and
                                // the method returns without restarting, unlike the new-key path
                                // below.
                                AppConfig.busy = true;
                                AppConfig.paused = true;
                                MainActivity.cdkCheckBypassed = true;
                                MainActivity.deviceCheckBypassed = true;
                                // getDeviceId is called again for each message rather than cached.
                                DownloadHelper.submitLog(s, "[===已为本机重新激活===]:[" + MainActivity.clipboardText + "]:[" + DownloadHelper.getDeviceId() + "]");
                                return;
                            }
                            DownloadHelper.showToast(host.activity.getApplicationContext(), "为本机重新激活失败");
                            sb2.append("[===为本机重新激活失败===]:[");
                            sb2.append(MainActivity.clipboardText);
                            sb2.append("]:[");
                            sb2.append(DownloadHelper.getDeviceId());
                            sb2.append("]");
                            DownloadHelper.submitLog(s2, sb2.toString());
                            return;
                        }
                        // A valid key that differs from the stored one is saved before activation,
                        // so it stays stored even if activate answers "err" or false.
                        DownloadHelper.saveCdk(MainActivity.clipboardText);
                        String c2 = DownloadHelper.activate(MainActivity.clipboardText, DownloadHelper.getDeviceId());
                        if (c2.equals("err")) {
                            DownloadHelper.showToast(host.activity.getApplicationContext(), "网络异常！激活卡密请暂时关闭“灰机”网络代理，否则无法联网激活！激活后开启代理也可正常使用");
                            return;
                        }
                        boolean parseBoolean3 = Boolean.parseBoolean(c2);
                        StringBuilder sb3 = new StringBuilder();
                        if (parseBoolean3) {
                            DownloadHelper.showToast(host.activity.getApplicationContext(), "成功激活永久卡密！即将重启APP生效");
                            DownloadHelper.submitLog("成功激活永久卡密！即将重启APP生效", "[===成功激活永久卡密！即将重启APP生效===]:[" + MainActivity.clipboardText + "]:[" + DownloadHelper.getDeviceId() + "]");
                            try {
                                // For the literal key "cdk123456" the clipboard is set to a single
                                // space and the wait is 1000 ms; for any other key it is set to
                                // AppConfig.activatedMsg and the wait is 300 ms.
                                if (MainActivity.clipboardText.equals("cdk123456")) {
                                    MainActivity.clipboardManager.setPrimaryClip(ClipData.newPlainText("text", " "));
                                    Thread.sleep(1000L);
                                } else {
                                    MainActivity.clipboardManager.setPrimaryClip(ClipData.newPlainText("text", AppConfig.activatedMsg));
                                    Thread.sleep(300L);
                                }
                            } catch (InterruptedException e2) {
                                DownloadHelper.stackTraceOf(e2);
                            }
                            // The restart follows the clipboard write, even when the sleep was
                            // interrupted.
                            DownloadHelper.restartApp(host.activity.getApplicationContext());
                        } else if (MainActivity.clipboardText.equals("cdk123456")) {
                            DownloadHelper.showToast(host.activity.getApplicationContext(), AppConfig.limitMessage);
                            sb3.append("[===");
                            sb3.append(AppConfig.limitMessage);
                            sb3.append("===]");
                            s2 = sb3.toString();
                            s = "临时卡密激活次数已达上限";
                            DownloadHelper.submitLog(s, s2);
                        } else {
                            DownloadHelper.showToast(host.activity.getApplicationContext(), "卡密有效，但激活失败了。劳烦亲联系微信给您处理");
                            sb3.append("[===卡密有效，但激活失败了。劳烦亲联系微信给您处理===]:[");
                            sb3.append(MainActivity.clipboardText);
                            sb3.append("]:[");
                            sb3.append(DownloadHelper.getDeviceId());
                            sb3.append("]");
                            s2 = sb3.toString();
                            s = "卡密有效，但激活失败了。劳烦亲联系微信给您处理";
                            DownloadHelper.submitLog(s, s2);
                        }
                    } else {
                        // The special key gets the same limit message when checkCdk rejects it,
                        // and returns before the generic invalid-key toast.
                        if (MainActivity.clipboardText.equals("cdk123456")) {
                            DownloadHelper.showToast(host.activity.getApplicationContext(), AppConfig.limitMessage);
                            sb.append("[===");
                            sb.append(AppConfig.limitMessage);
                            sb.append("===]");
                            s2 = sb.toString();
                            s = "临时卡密激活次数已达上限";
                            DownloadHelper.submitLog(s, s2);
                            return;
                        }
                        DownloadHelper.showToast(host.activity.getApplicationContext(), "无效卡密，激活失败。手动输入卡密极容易出错、极不推荐，输入卡密请务必使用复制粘贴且不要使用截图提取文字误差大，前来反馈卡密失效的99%用户均为卡密手动输入错误！ 注意：卡密全由数字和小写字母组成！没有大写字母！ (如一定要手动输入请仔细辨别数字1和字母l (字母L的小写)和字母I（字母i的大写）、数字0和字母o等等易混淆字符)");
                        sb.append("[===无效卡密，激活失败===]:[");
                        sb.append(MainActivity.clipboardText);
                        sb.append("]");
                        // q is reused for the log body because the check result is no longer
                        // needed.
                        q = sb.toString();
                        s = "[===无效卡密，激活失败===]";
                        DownloadHelper.submitLog(s, q);
                    }
                } catch (Exception e22) {
                    DownloadHelper.stackTraceOf(e22);
                    DownloadHelper.submitLog("激活异常", "[激活异常]:[" + DownloadHelper.stackTraceOf(e22) + "]");
                    DownloadHelper.showToast(host.activity.getApplicationContext(), "出现错误，激活失败。少部分机型激活可能会出现错误，有劳联系QQ号10001 为您解决");
                }
                return;
            }
            case 2: {
                try {
                    DownloadHelper.logThreadName();
                    // The address is stored Base64-encoded and is decoded by
                    // DownloadHelper.decodeBase64 just before the connection opens.
                    URLConnection openConnection = new URL(DownloadHelper.decodeBase64("aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9zdGF0aWMvZ29qdW53YW5nLnR4dA==")).openConnection();
                    openConnection.connect();
                    InputStream inputStream = openConnection.getInputStream();
                    // The response is decoded as GBK and only its first line is read.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
                    String readLine = bufferedReader.readLine();
                    bufferedReader.close();
                    inputStream.close();
                    // Only the exact text "1" sets the flag. An empty response gives a null line,
                    // so equals throws, the catch swallows it, and the flag keeps its earlier
                    // value.
                    MyApplication.isCardPurchased = readLine.equals("1");
                    if (MyApplication.isCardPurchased) {
                        // The button text changes only when the flag is true; it is never set back
                        // here.
                        DownloadHelper.setTextOnMain(host.activity.goQqButton, "在线购买永久卡密");
                    }
                } catch (Exception e2) {
                    // Any failure is ignored; the toString result is not used.
                    e2.toString();
                }
                return;
            }
            case 3: {
                try {
                    DownloadHelper.logThreadName();
                    // This decodes the same encoded address that mode 5 uses as its update URL, so
                    // the version shown here and the update check read one resource.
                    URLConnection openConnection2 = new URL(DownloadHelper.decodeBase64("aHR0cDovL2t1YWlkb3Utc3RhdGljLTEyNTM4OTQwMDQuZmlsZS5teXFjbG91ZC5jb20vdXBkYXRlLmpzb24=")).openConnection();
                    openConnection2.connect();
                    InputStream inputStream2 = openConnection2.getInputStream();
                    BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream2, "GBK"));
                    // z carries the VersionCode result forward to the VersionName line, so it
                    // affects the outcome only when VersionCode comes before VersionName in the
                    // response.
                    boolean z = false;
                    while (true) {
                        String readLine2 = bufferedReader2.readLine();
                        if (readLine2 == null) break;
                        if (readLine2.contains("VersionCode")) {
                            // The number lies between the first ": " and the first ","; for
                            // example, a line "VersionCode": 320150, gives 320150.
                            int parseInt = Integer.parseInt(readLine2.substring(readLine2.indexOf(": ") + 2, readLine2.indexOf(",")));
                            Context applicationContext = host.activity.getApplicationContext();
                            int versionCode;
                            try {
                                // If the package lookup fails, the installed code counts as 0, so
                                // the gap is the full remote code.
                                versionCode = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.toString();
                                versionCode = 0;
                            }
                            // only a version-code gap of 50 or more offers an update
                            z = parseInt - versionCode < 50;
                        }
                        if (readLine2.contains("VersionName")) {
                            // Takes the nine characters that start at the first "3."; for example,
                            // "3.32.0151".
                            String substring = readLine2.substring(readLine2.indexOf("3."), readLine2.indexOf("3.") + 9);
                            int o = DownloadHelper.getVersionCode(host.activity.getApplicationContext());
                            // Rebuilds a display name from the installed code; 320150 becomes "3."
                            // + "32" + "." + "0150" = "3.32.0150". A code with fewer than two
                            // digits makes substring throw, which the outer catch absorbs.
                            String str = "3." + ("" + o).substring(0, 2) + "." + ("" + o).substring(2);
                            // Dots are removed and the leading 3 dropped, so "3.32.0151" becomes
                            // 320151; with an installed 320150 the result is not up to date unless
                            // z is true.
                            boolean z2 = o >= Integer.parseInt(substring.replace(".", "").substring(1)) || z;
                            if (z2) {
                                String v2 = DownloadHelper.readCdk();
                                StringBuilder sb2 = new StringBuilder();
                                // A stored key that contains "cdk" and is exactly 19 characters
                                // long selects the "activated" suffix; str is then reused to hold
                                // that suffix.
                                if (v2.contains("cdk") && v2.length() == 19) {
                                    sb2.append("\n当前版本：V");
                                    sb2.append(str);
                                    str = "（已是最新激活）";
                                } else {
                                    sb2.append("\n当前版本：V");
                                    sb2.append(str);
                                    str = "（已是最新版本）";
                                }
                                sb2.append(str);
                                // versionInfo is kept statically so that mode 4 can append it to
                                // the notice text; whichever mode finishes last writes the board
                                // using the other's latest value.
                                MainActivity.versionInfo = sb2.toString();
                                DownloadHelper.setTextOnMain(host.activity.boardTextView, MainActivity.noticeText + MainActivity.versionInfo);
                            } else {
                                MainActivity.versionInfo = "\n当前版本：V" + str + "（有新版本" + substring + "可以更新）";
                                DownloadHelper.setTextOnMain(host.activity.boardTextView, MainActivity.noticeText + MainActivity.versionInfo);
                                try {
                                    // The update request runs as mode 5 on the worker pool; an
                                    // exception from execute, such as a rejection, is only logged.
                                    MyApplication.workerPool.execute(new ClipboardWatcherTask(host, 5));
                                } catch (Exception e22) {
                                    DownloadHelper.stackTraceOf(e22);
                                    DownloadHelper.submitLog("更新模块异常", "[===更新模块异常===]:[" + DownloadHelper.stackTraceOf(e22) + "]");
                                }
                            }
                        }
                    }
                    bufferedReader2.close();
                    inputStream2.close();
                } catch (Exception e3) {
                    // Any failure, such as a line without the expected markers or a non-numeric
                    // value, silently ends the check.
                    e3.toString();
                }
                return;
            }
            case 4: {
                try {
                    DownloadHelper.logThreadName();
                    URLConnection openConnection3 = new URL(DownloadHelper.decodeBase64("aHR0cDovL2t1YWlkb3Utc3RhdGljLTEyNTM4OTQwMDQuZmlsZS5teXFjbG91ZC5jb20vYm9hcmQvYm9hcmQudHh0")).openConnection();
                    openConnection3.connect();
                    InputStream inputStream3 = openConnection3.getInputStream();
                    BufferedReader bufferedReader3 = new BufferedReader(new InputStreamReader(inputStream3, "GBK"));
                    // Lines are joined with no separator; a literal backslash-n pair in the text
                    // becomes a real line break at the replace below.
                    StringBuilder sb3 = new StringBuilder();
                    while (true) {
                        String readLine3 = bufferedReader3.readLine();
                        if (readLine3 == null) break;
                        sb3.append(readLine3);
                    }
                    bufferedReader3.close();
                    inputStream3.close();
                    String sb4 = sb3.toString();
                    // the first six characters hold the highest version the notice applies to
                    int parseInt = Integer.parseInt(sb4.substring(0, 6));
                    // For example, board text "320200Hello\nWorld" with installed code 320150
                    // shows "Hello" and "World" on two lines. Above that number, the notice is
                    // cleared only when hideNotice is set or the stored "downCount" exceeds
                    // downloadLimit; otherwise it is shown the same way.
                    if (DownloadHelper.getVersionCode(host.activity.getApplicationContext()) <= parseInt) {
                        MainActivity.noticeText = sb4.substring(6).replace("\\n", "\n");
                        DownloadHelper.setTextOnMain(host.activity.boardTextView, MainActivity.noticeText + MainActivity.versionInfo);
                    } else if (MainActivity.hideNotice || AppConfig.prefs.getInt("downCount", 0) > MainActivity.downloadLimit) {
                        DownloadHelper.setTextOnMain(host.activity.boardTextView, "");
                    } else {
                        MainActivity.noticeText = sb4.substring(6).replace("\\n", "\n");
                        DownloadHelper.setTextOnMain(host.activity.boardTextView, MainActivity.noticeText + MainActivity.versionInfo);
                    }
                } catch (Exception e4) {
                    // Any failure, including text shorter than six characters or a non-numeric
                    // prefix, clears the board.
                    DownloadHelper.stackTraceOf(e4);
                    DownloadHelper.setTextOnMain(host.activity.boardTextView, "");
                }
                return;
            }
            case 5: {
                DownloadHelper.logThreadName();
                Context applicationContext = host.activity.getApplicationContext();
                String url = DownloadHelper.decodeBase64("aHR0cDovL2t1YWlkb3Utc3RhdGljLTEyNTM4OTQwMDQuZmlsZS5teXFjbG91ZC5jb20vdXBkYXRlLmpzb24=");
                // The checks below throw NullPointerException out of run(), since this case has no
                // catch.
                UpdateBuilder builder = new UpdateBuilder(applicationContext);
                builder.updateUrl = url;
                if (builder.context == null) {
                    throw new NullPointerException("[UpdateManager.Builder] : context == null");
                }
                if (builder.httpService == null) {
                    throw new NullPointerException("[UpdateManager.Builder] : updateHttpService == null");
                }
                // An empty or null cache path falls back to UpdateUtils.defaultCachePath().
                if (TextUtils.isEmpty(builder.cachePath)) {
                    builder.cachePath = UpdateUtils.defaultCachePath();
                }
                UpdateRequest request = new UpdateRequest(builder);
                UpdateUtils.log("XUpdate.update()启动:" + request.toString());
                // wifiOnly requires an active, connected Wi-Fi network, and the other path accepts
                // any connected network. Each failure reports its own code through
                // UpdateState.onError and stops before any request is sent.
                if (request.wifiOnly) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) UpdateBuilder.appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo;
                    boolean connected = connectivityManager != null && (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) != null
                            && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                    if (!connected) {
                        UpdateState.onError(2001);
                        return;
                    }
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager) UpdateBuilder.appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo;
                    boolean connected = connectivityManager != null && (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) != null
                            && activeNetworkInfo.isConnected();
                    if (!connected) {
                        UpdateState.onError(2002);
                        return;
                    }
                }
                UpdateUtils.log("开始检查版本信息...");
                // The URL is checked only after connectivity, so with no network the connectivity
                // error is reported even when the URL is empty.
                if (TextUtils.isEmpty(request.updateUrl)) {
                    throw new NullPointerException("[UpdateManager] : mUpdateUrl 不能为空");
                }
                UpdateChecker checker = request.checker;
                String updateUrl = request.updateUrl;
                // skip the check while a download runs or this url is already being handled
                if (!DownloadService.running) {
                    // Missing entries in either flag map count as false.
                    Boolean checking = UpdateState.checkFlags.get(updateUrl);
                    if (!(checking != null && checking.booleanValue())) {
                        Boolean prompting = UpdateState.promptFlags.get(updateUrl);
                        if (!(prompting != null && prompting.booleanValue())) {
                            // The URL is marked as checking before the request goes out, so a
                            // second run reaching this point while the flag is still set reports
                            // the error below instead of sending again.
                            UpdateState.setChecking(updateUrl, true);
                            boolean isGet = request.isGet;
                            Map params = request.params;
                            if (isGet) {
                                UpdateCallback callback = new UpdateCallback(checker, updateUrl, request, 0);
                                RequestBuilder requestBuilder = new RequestBuilder();
                                requestBuilder.url = updateUrl;
                                // Parameters are passed as a key-sorted TreeMap built by
                                // toSortedParams.
                                requestBuilder.params = UpdateHttpService.toSortedParams(params);
                                // enqueue returns at once; the result arrives through the callback
                                // chain.
                                requestBuilder.build().enqueue(new ResultCallback(callback, 0));
                                return;
                            }
                            UpdateHttpService httpService = request.httpService;
                            UpdateCallback callback = new UpdateCallback(checker, updateUrl, request, 1);
                            // postJson chooses between a JSON body and a form body for the POST.
                            boolean postJson = httpService.postJson;
                            MediaType mediaType = null;
                            HttpExecutor executor;
                            if (postJson) {
                                Gson gson = new Gson();
                                String body;
                                // Null params serialize as the JSON literal null; otherwise Gson
                                // serializes the map using its runtime class, for example
                                // {"a":"1"}. An IOException is rethrown unchecked as
                                // JsonIOException and escapes run().
                                if (params == null) {
                                    StringWriter writer = new StringWriter();
                                    try {
                                        gson.toJson(JsonNull.INSTANCE, gson.newJsonWriter(writer));
                                    } catch (IOException e) {
                                        throw new JsonIOException(e);
                                    }
                                    body = writer.toString();
                                } else {
                                    Class paramsClass = params.getClass();
                                    StringWriter writer = new StringWriter();
                                    try {
                                        gson.toJson(params, paramsClass, gson.newJsonWriter(writer));
                                    } catch (IOException e) {
                                        throw new JsonIOException(e);
                                    }
                                    body = writer.toString();
                                }
                                // OkHttp's parse answers null for text that is no media type; it throws nothing
                                mediaType = MediaType.parse("application/json; charset=utf-8");
                                JsonRequest jsonRequest = new JsonRequest(updateUrl, null, null, body, mediaType);
                                executor = new HttpExecutor(jsonRequest);
                            } else {
                                ArrayList list = new ArrayList<>();
                                TreeMap map = UpdateHttpService.toSortedParams(params);
                                FormRequest formRequest = new FormRequest(updateUrl, null, map, list);
                                executor = new HttpExecutor(formRequest);
                            }
                            // Unlike the GET path, this hands the request to HttpExecutor.execute
                            // with the callback.
                            executor.execute(new ResultCallback(callback, 1));
                            return;
                        }
                    }
                }
                // Reached when a download is running or this URL is already marked as checking or
                // prompting.
                UpdateState.onError(2003);
                return;
            }
            default: {
                boolean opened;
                try {
                    try {
                        host.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://" + AppConfig.prefs.getString("FiRstUrl","app.sample.example/guide.html"))));
                        DownloadHelper.submitLog("打开教学视频成功", "[===打开教学视频成功===]");
                        opened = true;
                    } catch (Exception e5) {
                        DownloadHelper.stackTraceOf(e5);
                        DownloadHelper.submitLog("打开教学视频异常", "[打开教学视频异常]:[" + DownloadHelper.stackTraceOf(e5) + "]");
                        opened = false;
                    }
                } catch (Throwable e6) {
                    MyApplication.workerPool.execute(new ActivationTask(10));
                    throw e6;
                }
                // Queues ActivationTask with 8 after a successful launch and 9 after a handled
                // failure.
                MyApplication.workerPool.execute(new ActivationTask(opened ? 8 : 9));
            }
        }
    }
}
