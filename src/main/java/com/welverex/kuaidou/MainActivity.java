package com.welverex.kuaidou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import base.BaseActivity;

import common.LicenseStore;
import common.PermissionConfig;

import request.PermissionRequester;

import app.clipboard.DownloadHelper;
import app.clipboard.ActionTask;
import app.clipboard.AppConfig;
import app.clipboard.MainClickListener;
import app.clipboard.StartupTask;
import app.clipboard.RemoteTextLoader;
import app.clipboard.MainButtonListener;
import app.clipboard.ClipboardWatcher;
import app.clipboard.OrderRunnable;
import app.clipboard.ActivationTask;

import databinding.MainLayoutBinding;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlPullParserException;

import androidx.core.content.PermissionChecker;

import permission.PermissionNames;

import util.LinkHelper;

/**
 * 主界面 — 剪贴板监听 + 视频下载入口
 */
public class MainActivity extends BaseActivity {

    // --- Static state flags ---
    public static final AtomicInteger downloadCounter = new AtomicInteger(0);
    public static final AtomicInteger settingsTapCount = new AtomicInteger(0);
    public static volatile String lastStatus = "\u672a\u83b7\u53d6";
    public static volatile String versionLabel = null;
    public static volatile String versionCodeText = null;
    public static volatile boolean exitAfterDownload = true;
    public static volatile boolean retryEnabled = false;
    public static volatile boolean networkFailed = false;
    public static volatile boolean cdkCheckBypassed = false;
    public static volatile boolean deviceCheckBypassed = false;
    public static volatile int maxDownloadCount = 4;
    public static ClipboardManager clipboardManager = null;
    public static volatile String clipboardText = "\u526a\u5207\u677f\u4e3a\u7a7a\u3001\u6216\u6ca1\u6709\u8bfb\u53d6\u5230\uff08\u82e5\u59cb\u7ec8\u65e0\u6cd5\u8bfb\u53d6\u5230\u526a\u5207\u677f > \u53ef\u5c1d\u8bd5\u5c06\u526a\u5207\u677f\u6743\u9650\u8bbe\u7f6e\u4e3a\u59cb\u7ec8\u5141\u8bb8\uff09";
    public static volatile long serverTimestamp = -13L;
    public static volatile String toastMessage = "Toast";
    public static volatile String initStatus = "GlobalTos";
    public static volatile long trialDays = 3L;
    public static volatile boolean restartPending = false;
    public static volatile boolean clipboardRead = false;
    public static volatile boolean cdkValid = false;
    public static volatile int downloadLimit = 99999;
    public static volatile String downloadErrorMsg = "";
    public static volatile boolean parseDisabled = false;
    public static volatile boolean silentMode = false;
    public static volatile boolean altMode = false;
    public static volatile String lastUrl = "";
    public static volatile String lastCookie = "";
    public static volatile String lastTitle = "";
    public static volatile boolean blacklistHit = false;
    public static volatile boolean overdueNotified = false;
    public static volatile long lastDownloadTime = 0L;
    public static volatile long lastMainClickTime = 0L;
    public static volatile boolean showToasts = true;
    public static volatile boolean showSuccessToast = true;
    public static volatile boolean versionInvalid = false;
    public static volatile boolean blacklistActive = false;
    public static volatile String noticeText = "";
    public static volatile String versionInfo = "";
    public static volatile boolean hideNotice = false;
    public TextView boardTextView = null;
    public Button sqqxButton = null;
    public Button aboutButton = null;
    public Button goQqButton = null;
    public Button kmjhButton = null;
    public Button zxkfButton = null;
    public Button executeDownButton = null;
    public Button freeButton = null;

    // --- Download state machine ---
    private void parseAndDownload(ProgressDialog progressDialog) {
        DownloadHelper.logThreadName();
        downloadCounter.incrementAndGet();
        AppConfig.hasDecodedLink = false;
        showToasts = true;

        String resultStatus = "default";
        int downloadCount = downloadCounter.get();
        try {
            String url = clipboardText;
            String apiFlag = (parseDisabled || silentMode) ? "" : "useApiFlag";
            String flagStr = "XXXXXXXXX".concat(apiFlag);
            String androidVer = "Android " + Build.VERSION.RELEASE;
            boolean isLowVer = androidVer.contains("Android 5")
                    || androidVer.contains("Android 6")
                    || androidVer.contains("Android 7");
            String desc = "[无标题视频] " + System.currentTimeMillis();

            if (clipboardText.contains(flagStr) && !isLowVer) {
                if (PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0
                    && PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                    DownloadHelper.showToast(getApplicationContext(), "配置异常");
                } else {
                    progressDialog.dismiss();
                    toastMessage = "若授权对话框误点了拒绝，将无法再次通过弹窗快捷授权~ 请前往手机设置手动授权存储权限后使用";
                }
                resultStatus = "default";
            }
            else if (clipboardText.contains(flagStr) && !isLowVer) {
                if (PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0
                    && PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                    DownloadHelper.showToast(getApplicationContext(), "配置异常");
                } else {
                    progressDialog.dismiss();
                    toastMessage = "若授权对话框误点了拒绝，将无法再次通过弹窗快捷授权~ 请前往手机设置手动授权存储权限后使用";
                }
                resultStatus = "default";
            }
            else if (clipboardText.contains(flagStr) && !isLowVer) {
                if (PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0
                    && PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                    DownloadHelper.showToast(getApplicationContext(), "配置异常");
                } else {
                    progressDialog.dismiss();
                    toastMessage = "若授权对话框误点了拒绝，将无法再次通过弹窗快捷授权~ 请前往手机设置手动授权存储权限后使用";
                }
                resultStatus = "default";
            }
            else if (!clipboardText.contains(flagStr) || isLowVer) {
                if (!clipboardText.contains("http") || parseDisabled) {
                    resultStatus = "default";
                } else if (PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") != 0
                           || PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    progressDialog.dismiss();
                    toastMessage = "若授权对话框误点了拒绝，将无法再次通过弹窗快捷授权~ 请前往手机设置手动授权存储权限后使用";
                    resultStatus = "default";
                } else {
                    scheduleParseTimeout(downloadCount, progressDialog);
                    DownloadHelper.submitLog("全平台解析", "[===全平台解析===]");
                    long parseStart = System.currentTimeMillis();
                    String linkTag = "";
                    // 检查链接是否在失败列表中
                    AbstractCollection pluginList = AppConfig.seenItems;
                    Objects.toString(pluginList);
                    if (pluginList.contains(url)) {
                        linkTag = " [FLAGPARSEFAIL] ";
                        pluginList.remove(url);
                        DownloadHelper.submitLog("[解析失败名单标志]", "[解析失败名单标志]");
                    }
                    ArrayList parseResult = LinkHelper.parseLink(url + linkTag);
                    desc = (String)parseResult.get(parseResult.size() - 1);
                    parseResult.remove(parseResult.size() - 1);
                    DownloadHelper.submitLog("解析耗时", "[===解析耗时===]:[" + (System.currentTimeMillis() - parseStart) + " ms]");
                    parseResult.toString();

                    if (Boolean.parseBoolean((String)parseResult.get(0))) {
                        String type = (String)parseResult.get(1);
                        DownloadHelper.submitLog("解析成功", "[===解析成功===]:[" + type + "]");
                        long waitStart = System.currentTimeMillis();
                        while (System.currentTimeMillis() - waitStart < 2000L && !MyApplication.mediaScanner.isConnected()) {
                            try { Thread.sleep(100L); } catch (InterruptedException e) { DownloadHelper.stackTraceOf(e); }
                        }
                        MyApplication.mediaScanner.isConnected();
                        if (type.equals("video")) {
                            resultStatus = LinkHelper.downloadParsed(parseResult, desc, progressDialog, true, downloadCount, url);
                        } else {
                            resultStatus = type.equals("atlas")
                                ? LinkHelper.downloadParsed(parseResult, desc, progressDialog, false, downloadCount, url)
                                : "default";
                        }
                    } else {
                        int errIdx = -1;
                        switch ((String)parseResult.get(0)) {
                            case "blacklistParse": errIdx = 0; break;
                            case "netError":       errIdx = 1; break;
                            case "denialParse":    errIdx = 2; break;
                            case "customMsg":      errIdx = 3; break;
                        }
                        switch (errIdx) {
                            case 0: resultStatus = "blacklistParse"; break;
                            case 1: resultStatus = "netError"; break;
                            case 2: resultStatus = "denialParse"; break;
                            case 3: resultStatus = "customMsg"; break;
                            default:
                                DownloadHelper.submitLog("解析失败", "[===解析失败===]");
                                pluginList.add(url);
                                resultStatus = "allParseFailure";
                                break;
                        }
                    }

                    // 文案复制/剪切板清空
                    boolean needCopy = AppConfig.prefs.getBoolean("copyDesc", false);
                    boolean needClear = AppConfig.prefs.getBoolean("clearClip", false);
                    if (needCopy && (resultStatus.contains("video") || resultStatus.contains("photo") || resultStatus.contains("systemDown"))) {
                        try {
                            if (desc == null || desc.equals("")) {
                                ClipData clip = ClipData.newPlainText("text", " ");
                                clipboardManager.setPrimaryClip(clip);
                                DownloadHelper.submitLog("文案为空", "[===文案为空===]");
                            } else {
                                ClipData clip = ClipData.newPlainText("text", desc);
                                clipboardManager.setPrimaryClip(clip);
                                DownloadHelper.submitLog("文案复制成功", "[===文案复制成功===]");
                            }
                        } catch (Exception e2) {
                            DownloadHelper.stackTraceOf(e2);
                            DownloadHelper.submitLog("异常详情", DownloadHelper.stackTraceOf(e2));
                        }
                    } else if (needClear && (resultStatus.contains("video") || resultStatus.contains("photo") || resultStatus.contains("systemDown"))) {
                        ClipData clip = ClipData.newPlainText("text", " ");
                        clipboardManager.setPrimaryClip(clip);
                        DownloadHelper.submitLog("剪切板清空成功", "[===剪切板清空成功===]");
                    }
                }
            }
            else {
                if (PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0
                    && PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                    DownloadHelper.showToast(getApplicationContext(), "配置异常");
                } else {
                    progressDialog.dismiss();
                    toastMessage = "若授权对话框误点了拒绝，将无法再次通过弹窗快捷授权~ 请前往手机设置手动授权存储权限后使用";
                }
                resultStatus = "default";
            }

            // --- Result state machine ---
            int stateIdx = -1;
            switch (resultStatus) {
                case "ksvideo":         stateIdx = 1; break;
                case "ppxvideo":        stateIdx = 2; break;
                case "photo":           stateIdx = 4; break;
                case "dyphoto":         stateIdx = 5; break;
                case "allvideo":        stateIdx = 3; break;
                case "allphoto":        stateIdx = 6; break;
                case "systemDown":      stateIdx = 13; break;
                case "AllTimeOutForced": stateIdx = 14; break;
                case "ParseError":      stateIdx = 15; break;
                case "netError":        stateIdx = 9; break;
                case "url_incomplete":  stateIdx = 7; break;
                case "allParseFailure": stateIdx = 8; break;
                case "saveError":       stateIdx = 16; break;
                case "ipError":         stateIdx = 17; break;
                case "photoSaveError":  stateIdx = 19; break;
                case "whileError":      stateIdx = 20; break;
                case "photoParseError": stateIdx = 18; break;
                case "customMsg":       stateIdx = 11; break;
                case "dyParseError":    stateIdx = 21; break;
                case "ppxParseError":   stateIdx = 22; break;
                case "parseTimeOut":    stateIdx = 23; break;
                case "downTimeOut":     stateIdx = 24; break;
                case "connectBreak":    stateIdx = 25; break;
                case "blacklistParse":  stateIdx = 10; break;
                case "denialParse":     stateIdx = 12; break;
                case "dyvideo":         stateIdx = 0; break;
            }

            switch (stateIdx) {
                case 0: case 1: case 2: case 3:
                    DownloadHelper.showToast(getApplicationContext(), "视频下载完成了✔✔✔ 已存入相册♥♥♥♥♥♥");
                    progressDialog.dismiss();
                    DownloadHelper.submitLog("销毁进度条", "[===销毁进度条===]");
                    if (AppConfig.prefs.getBoolean("vibrate", false)) {
                        ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE))
                            .vibrate((long) AppConfig.prefs.getInt("vibMS", 500));
                    }
                    DownloadHelper.incrementDownloadCount();
                    if (exitAfterDownload) {
                        MyApplication.lastAutoExitTime = System.currentTimeMillis();
                        finish();
                    }
                    break;

                case 4: case 5: case 6:
                    DownloadHelper.showToast(getApplicationContext(), "图集下载完成了✔✔✔ 已存入相册♥♥♥♥♥♥");
                    progressDialog.dismiss();
                    DownloadHelper.submitLog("销毁进度条", "[===销毁进度条===]");
                    if (AppConfig.prefs.getBoolean("vibrate", false)) {
                        ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE))
                            .vibrate((long) AppConfig.prefs.getInt("vibMS", 500));
                    }
                    DownloadHelper.incrementDownloadCount();
                    if (exitAfterDownload) {
                        MyApplication.lastAutoExitTime = System.currentTimeMillis();
                        finish();
                    }
                    break;

                case 7:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "该链接不完整，请正确复制再来噢~");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 8:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), downloadErrorMsg);
                        DownloadHelper.submitLog("全平台解析失败", "[===全平台解析失败===]");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 9:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "网络连接失败，请检查你的网络是否可用");
                        DownloadHelper.submitLog("网络连接失败，请检查你的网络是否可用", "[===网络连接失败，请检查你的网络是否可用===]");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 10:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), AppConfig.trialExpiredMsg);
                        DownloadHelper.submitLog("黑名单拒绝解析", "[===黑名单拒绝解析===]");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    MyApplication.isVerified = true;
                    startActivity(new Intent(this, OverdueActivity.class));
                    break;

                case 11:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), MyApplication.errorMessage);
                        DownloadHelper.submitLog("自定义提示语", "[===自定义提示语===]:[" + MyApplication.errorMessage + "]");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 12:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "解析请求被拒绝，联系微信appdev_wx解决");
                        DownloadHelper.submitLog("解析请求被拒绝", "[===解析请求被拒绝===]");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 13:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        if (MyApplication.fileTooLarge) {
                            long mb = MyApplication.largeFileSizeMb;
                            if (mb == 0L) mb = 1L;
                            DownloadHelper.showToast(getApplicationContext(), "该视频资源 " + mb + " MB，大文件资源" + AppConfig.systemDownloadMsg);
                            DownloadHelper.submitLog("大文件执行托管下载", "[===大文件执行托管下载===]");
                        } else {
                            DownloadHelper.showToast(getApplicationContext(), "该视频链接资源不稳定，" + AppConfig.systemDownloadMsg);
                            DownloadHelper.submitLog("资源不稳定执行托管下载", "[===资源不稳定执行托管下载===]:[" + AppConfig.systemDownloadMsg + "]");
                        }
                    }
                    progressDialog.dismiss();
                    boolean ok = LinkHelper.submitSystemDownload(getApplicationContext(),
                        MyApplication.systemDownloadUrl, desc);
                    MyApplication.systemDownloadUrl = "null";
                    lastDownloadTime = System.currentTimeMillis();
                    if (ok) {
                        if (AppConfig.prefs.getBoolean("vibrate", false)) {
                            ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE))
                                .vibrate((long) AppConfig.prefs.getInt("vibMS", 500));
                        }
                        DownloadHelper.incrementDownloadCount();
                        if (exitAfterDownload) {
                            MyApplication.lastAutoExitTime = System.currentTimeMillis();
                            finish();
                        }
                    } else {
                        DownloadHelper.showToast(getApplicationContext(),
                            "提交系统托管下载出错！麻烦亲反馈一下开发者appdev_wx由于机型众多，还需适配。谢谢");
                        DownloadHelper.submitLog("提交系统托管下载出错", "[===提交系统托管下载出错===]");
                    }
                    break;

                case 14:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "解析超时，请重试");
                        DownloadHelper.submitLog("重试解析超时", "[===重试解析超时===]");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 16: case 19:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), AppConfig.saveErrorMsg);
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 17:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), lastUrl);
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 15:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "网址解析失败了，官方有IP限制机制！极大可能是WIFI的IP受到限制(短时间内下载太多)---可尝试切换流量重试(流量IP是动态变化的不会受到限制)，或稍后重试~ 或更换视频链接重试~");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 18:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "图集解析失败了，官方有IP限制机制！极大可能是WIFI的IP受到限制(短时间内下载太多)---可尝试切换流量重试(流量IP是动态变化的不会受到限制)，或稍后重试~ 或更换视频链接重试~");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 20:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "图集遍历失败了，可尝试更换图集链接重试~");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 21:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "链接解析失败，可能是作品已被删除(短视频APP有缓存，存在作品被删除后还能被播放的假象。可用浏览器打开链接实时验证作品是否还存在)~ 网络不稳定也可能导致解析失败~ 可尝试切换流量重试，或更换链接重试~");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 22:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "链接解析失败了，可尝试切换流量重试，或更换链接重试~");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 23:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "手机网络不佳，请求超时 " + AppConfig.connectTimeoutMs / 1000 + " 秒，请重试~");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 24:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "由于网络波动，下载超时，请重新点击下载重试~");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;

                case 25:
                    AppConfig.hasDecodedLink = true;
                    if (showToasts) {
                        DownloadHelper.showToast(getApplicationContext(), "资源连接中断，请重新点击下载即可~");
                    }
                    progressDialog.dismiss();
                    lastDownloadTime = System.currentTimeMillis();
                    break;
            }

            String statusMsg = "该链接不能下载";
            StringBuilder logMsg = new StringBuilder();
            logMsg.append("[===该链接不能下载===]:[返回值:").append(resultStatus)
                  .append("]:[").append(clipboardText).append("]");

            if (resultStatus.equals("dyvideo") || resultStatus.equals("systemDown")
                || resultStatus.equals("ksvideo") || resultStatus.equals("ppxvideo")
                || resultStatus.equals("photo") || resultStatus.equals("dyphoto")
                || resultStatus.equals("allvideo") || resultStatus.equals("allphoto")) {
                statusMsg = "下载成功";
                logMsg.setLength(0);
                logMsg.append("[===下载成功===]:[下载类型:").append(resultStatus).append("]");
            }
            DownloadHelper.submitLog(statusMsg, logMsg.toString());
        }
        catch (Exception e3) {
            progressDialog.dismiss();
            DownloadHelper.submitLog("异常详情", DownloadHelper.stackTraceOf(e3));
        }
    }

    public final void requestStoragePermission() {
        DownloadHelper.submitLog("点击了授权按钮", "[===点击了授权按钮===]");
        ArrayList<String> perms = LinkHelper.toList(PermissionNames.storageGroup);
        if (perms.isEmpty()) perms = null;
        LicenseStore callback = new LicenseStore(26, this);
        if (PermissionConfig.requester == null)
            PermissionConfig.requester = new PermissionRequester(9, 0);
        PermissionRequester requester = PermissionConfig.requester;
        ArrayList<String> permissions = new ArrayList<>(perms);
        if (PermissionConfig.debuggable == null)
            PermissionConfig.debuggable = (this.getApplicationInfo().flags & 2) != 0;
        Boolean debug = PermissionConfig.debuggable;
        Context cursor = this;
        Activity activity = null;
        while (true) {
            if (cursor instanceof Activity) {
                activity = (Activity) cursor;
                break;
            }
            if (cursor instanceof ContextWrapper) {
                cursor = ((ContextWrapper) cursor).getBaseContext();
                if (cursor != null) continue;
            }
            break;
        }
        boolean checkMode = debug;
        boolean usable = false;
        if (activity == null) {
            if (checkMode) throw new IllegalArgumentException("The instance of the context must be an activity object");
        } else if (activity.isFinishing()) {
            if (checkMode) throw new IllegalStateException("The activity has been finishing, please manually determine the status of the activity");
        } else if (activity.isDestroyed()) {
            if (checkMode) throw new IllegalStateException("The activity has been destroyed, please manually determine the status of the activity");
        } else {
            usable = true;
        }
        if (!usable) return;
        boolean canRequest;
        if (!permissions.isEmpty()) {
            if (checkMode) {
                ArrayList<String> dangerousPerms = new ArrayList<>();
                Field[] fields = PermissionNames.class.getDeclaredFields();
                if (fields.length != 0) {
                    for (Field f : fields) {
                        if (String.class.equals(f.getType())) {
                            try { dangerousPerms.add((String) f.get(null)); }
                            catch (IllegalAccessException e2) { e2.printStackTrace(); }
                        }
                    }
                    for (String pp : permissions) {
                        if (!dangerousPerms.contains(pp)) {
                            throw new IllegalArgumentException(
                                "The " + pp + " is not a dangerous permission or special permission, please do not apply dynamically");
                        }
                    }
                }
            }
            canRequest = true;
        } else {
            if (checkMode) throw new IllegalArgumentException("The requested permission cannot be empty");
            canRequest = false;
        }
        if (!canRequest) return;
        if (checkMode) {
            // Check storage permissions validity
            if (permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")
                || permissions.contains("android.permission.READ_EXTERNAL_STORAGE")
                || permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                boolean scopedStorageFlag = false;
                try {
                    PackageManager pm = this.getPackageManager();
                    ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), 128);
                    Bundle meta = ai.metaData;
                    if (meta != null && meta.containsKey("ScopedStorage")) {
                        scopedStorageFlag = Boolean.parseBoolean(String.valueOf(meta.get("ScopedStorage")));
                    }
                } catch (PackageManager.NameNotFoundException e4) {
                    e4.printStackTrace();
                }
                XmlResourceParser xmlParser = LinkHelper.openManifest(this);
                if (xmlParser != null) {
                    try {
                        do {
                            if (xmlParser.getEventType() == 2
                                && "application".equals(xmlParser.getName())) {
                                int targetSdk = this.getApplicationInfo().targetSdkVersion;
                                boolean legacyFlag = xmlParser.getAttributeBooleanValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "requestLegacyExternalStorage", false);
                                if (targetSdk >= 29 && !legacyFlag
                                    && (permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE") || !scopedStorageFlag)) {
                                    throw new IllegalStateException(
                                        "Please register the android:requestLegacyExternalStorage=\"true\" attribute in the AndroidManifest.xml file, otherwise it will cause incompatibility with the old version");
                                }
                                if (targetSdk >= 30 && !permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE") && !scopedStorageFlag) {
                                    throw new IllegalArgumentException(
                                        "The storage permission application is abnormal. If you have adapted the scope storage, please register the <meta-data android:name=\"ScopedStorage\" android:value=\"true\" /> attribute in the AndroidManifest.xml file. If there is no adaptation scope storage, please use MANAGE_EXTERNAL_STORAGE to apply for permission");
                                }
                                break;
                            }
                        } while (xmlParser.next() != 1);
                    } catch (IOException | XmlPullParserException ex) { ex.printStackTrace(); }
                    finally { xmlParser.close(); }
                }
            }
            // Android 12 location check
            int targetSdk = this.getApplicationInfo().targetSdkVersion;
            if (targetSdk >= 31 && permissions.contains("android.permission.ACCESS_FINE_LOCATION")
                && !permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                throw new IllegalArgumentException(
                    "If your app targets Android 12 or higher and requests the ACCESS_FINE_LOCATION runtime permission, you must also request the ACCESS_COARSE_LOCATION permission. You must include both permissions in a single runtime request.");
            }
            if (permissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                if (permissions.contains("android.permission.ACCESS_COARSE_LOCATION")
                    && !permissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
                    throw new IllegalArgumentException(
                        "The application for background location permissions must include precise location permissions");
                }
                for (String pp : permissions) {
                    if (!"android.permission.ACCESS_FINE_LOCATION".equals(pp)
                        && !"android.permission.ACCESS_COARSE_LOCATION".equals(pp)
                        && !"android.permission.ACCESS_BACKGROUND_LOCATION".equals(pp)) {
                        throw new IllegalArgumentException(
                            "Because it includes background location permissions, do not apply for permissions unrelated to location");
                    }
                }
            }
            // targetSdk vs minimum required check
            int minSdk = 23;
            if (permissions.contains("android.permission.BLUETOOTH_SCAN")
                || permissions.contains("android.permission.BLUETOOTH_CONNECT")
                || permissions.contains("android.permission.BLUETOOTH_ADVERTISE")) {
                minSdk = 31;
            } else if (permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                minSdk = 30;
            } else if (permissions.contains("android.permission.ACCEPT_HANDOVER")) {
                minSdk = 28;
            } else if (permissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION")
                       || permissions.contains("android.permission.ACTIVITY_RECOGNITION")
                       || permissions.contains("android.permission.ACCESS_MEDIA_LOCATION")) {
                minSdk = 29;
            } else if (permissions.contains("android.permission.REQUEST_INSTALL_PACKAGES")
                       || permissions.contains("android.permission.ANSWER_PHONE_CALLS")
                       || permissions.contains("android.permission.READ_PHONE_NUMBERS")) {
                minSdk = 26;
            }
            if (this.getApplicationInfo().targetSdkVersion < minSdk) {
                throw new RuntimeException("The targetSdkVersion SDK must be " + minSdk
                    + " or more, if you do not want to upgrade targetSdkVersion, please apply with the old permissions");
            }
        }
        
        if (checkMode) {
            // Parse registered permissions from AndroidManifest.xml
            HashMap permMap = new HashMap();
            XmlResourceParser parser = LinkHelper.openManifest(this);
            if (parser != null) {
                try {
                    while (true) {
                        try {
                            if (parser.getEventType() == 2) {
                                String name = parser.getName();
                                if ("uses-permission".equals(name)) {
                                    String attrName = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                                    int maxSdk = parser.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxSdkVersion", Integer.MAX_VALUE);
                                    permMap.put(attrName, maxSdk);
                                }
                            }
                            if (parser.next() == 1) break;
                        } catch (IOException | XmlPullParserException ex) { ex.printStackTrace(); break; }
                    }
                } finally { parser.close(); }
            }
            if (permMap.isEmpty()) {
                try {
                    PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 4096);
                    String[] reqPerms = pi.requestedPermissions;
                    if (reqPerms != null) {
                        for (String rp : reqPerms) permMap.put(rp, Integer.MAX_VALUE);
                    }
                } catch (PackageManager.NameNotFoundException ex) { ex.printStackTrace(); }
            }
            if (permMap.isEmpty()) {
                throw new IllegalStateException("No permissions are registered in the AndroidManifest.xml file");
            }
            int minSdk = Build.VERSION.SDK_INT >= 24 ? this.getApplicationInfo().minSdkVersion : 23;
            for (String pp : permissions) {
                if ("android.permission.NOTIFICATION_SERVICE".equals(pp)) continue;
                if (minSdk < 31) {
                    if ("android.permission.BLUETOOTH_SCAN".equals(pp)) {
                        LinkHelper.checkManifestPermission(permMap, "android.permission.BLUETOOTH_ADMIN", 30);
                        LinkHelper.checkManifestPermission(permMap, "android.permission.ACCESS_COARSE_LOCATION", 30);
                    }
                    if ("android.permission.BLUETOOTH_CONNECT".equals(pp)) {
                        LinkHelper.checkManifestPermission(permMap, "android.permission.BLUETOOTH", 30);
                    }
                    if ("android.permission.BLUETOOTH_ADVERTISE".equals(pp)) {
                        LinkHelper.checkManifestPermission(permMap, "android.permission.BLUETOOTH_ADMIN", 30);
                    }
                }
                if (minSdk < 30 && "android.permission.MANAGE_EXTERNAL_STORAGE".equals(pp)) {
                    LinkHelper.checkManifestPermission(permMap, "android.permission.READ_EXTERNAL_STORAGE", 29);
                    LinkHelper.checkManifestPermission(permMap, "android.permission.WRITE_EXTERNAL_STORAGE", 29);
                }
                if (minSdk < 29 && "android.permission.ACTIVITY_RECOGNITION".equals(pp)) {
                    LinkHelper.checkManifestPermission(permMap, "android.permission.BODY_SENSORS", 26);
                }
                if (minSdk < 26 && "android.permission.READ_PHONE_NUMBERS".equals(pp)) {
                    LinkHelper.checkManifestPermission(permMap, "android.permission.READ_PHONE_STATE", 25);
                }
                LinkHelper.checkManifestPermission(permMap, pp, Integer.MAX_VALUE);
            }
        }

        int sdkInt = Build.VERSION.SDK_INT;
        // Below Android 12, bluetooth scanning also needs coarse location
        if (sdkInt < 31 && permissions.contains("android.permission.BLUETOOTH_SCAN")
            && !permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        // Additional bridge: if dangerous perm list has SCAN, ensure COARSE_LOCATION
        if (sdkInt < 31 && permissions.contains("android.permission.BLUETOOTH_SCAN")) {
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        // MANAGE_EXTERNAL_STORAGE handling
        if (permissions.contains("android.permission.MANAGE_EXTERNAL_STORAGE")) {
            if (permissions.contains("android.permission.READ_EXTERNAL_STORAGE")
                || permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                throw new IllegalArgumentException(
                    "If you have applied for MANAGE_EXTERNAL_STORAGE permissions, do not apply for the READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE permissions");
            }
            if (sdkInt < 30) {
                permissions.add("android.permission.READ_EXTERNAL_STORAGE");
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }

        if (!LinkHelper.isOreoOrLater() && permissions.contains("android.permission.READ_PHONE_NUMBERS")
            && !permissions.contains("android.permission.READ_PHONE_STATE")) {
            permissions.add("android.permission.READ_PHONE_STATE");
        }
        if (!LinkHelper.isQOrLater() && permissions.contains("android.permission.ACTIVITY_RECOGNITION")
            && !permissions.contains("android.permission.BODY_SENSORS")) {
            permissions.add("android.permission.BODY_SENSORS");
        }
        // Permission request execution
        if (LinkHelper.isAllGranted(this, permissions)) {
            requester.deliverGranted(activity, permissions, permissions, true, callback);
        } else {
            requester.launchRequest(activity, callback, permissions);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CDK validation
        System.currentTimeMillis();
        String savedCdk = DownloadHelper.readCdk();
        if (savedCdk.contains("cdk") && (savedCdk.length() == 19 || savedCdk.equals("cdk123456"))) {
            DownloadHelper.flagEnabled = true;
            cdkValid = true;
        } else {
            DownloadHelper.flagEnabled = false;
            cdkValid = false;
        }

        try {
            MainLayoutBinding binding = MainLayoutBinding.inflate(this.getLayoutInflater());
            setContentView((CoordinatorLayout) binding.root);
            setToolbar((Toolbar) binding.toolbar);
            System.currentTimeMillis();
            initViews();
        }
        catch (Exception e) {
            initStatus = "Failure";
            DownloadHelper.showToast(getApplicationContext(), "抱歉，该机型不适配~");
            e.toString();
        }

        // Immersive status bar
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(0, 151, 136));
        }
        catch (Exception e2) {
            e2.toString();
        }
        System.currentTimeMillis();
    }

    public static void runParseAndDownload(MainActivity main, ProgressDialog dlg) {
        main.parseAndDownload(dlg);
    }
    public static int getDownloadLimit() { return downloadLimit; }
    public static void setDownloadLimit(int n) { downloadLimit = n; }
    public static String getDownloadErrorMsg() { return downloadErrorMsg; }
    public static void setDownloadErrorMsg(String s) { downloadErrorMsg = s; }
    public static boolean isParseDisabled() { return parseDisabled; }
    public static void setParseDisabled(boolean b) { parseDisabled = b; }
    public static boolean isSilentMode() { return silentMode; }
    public static void setSilentMode(boolean b) { silentMode = b; }
    public static boolean isAltMode() { return altMode; }
    public static void setAltMode(boolean b) { altMode = b; }
    public static String getLastUrl() { return lastUrl; }
    public static void setLastUrl(String s) { lastUrl = s; }
    public static void scheduleParseTimeout(int count, ProgressDialog dlg) {
        MyApplication.workerPool.execute(new OrderRunnable(count, dlg));
    }

    public final void checkValidity() {
        AtomicReference currentUrl = AppConfig.currentUrl;
        try {
            long serverUtcSec = (System.currentTimeMillis() - serverTimestamp) / 1000L;
            if (serverUtcSec > -315360000L && serverUtcSec < 315360000L) {
                DownloadHelper.submitLog("点击了保存键", "[===点击了保存键===]:[手机时间误差:" + serverUtcSec + " 秒]");
            } else {
                long years = serverUtcSec / 60L / 60L / 24L / 365L;
                DownloadHelper.submitLog("点击了保存键", "[===点击了保存键===]:[手机时间误差:" + years + " 年]");
            }
            toastMessage = "Succeed";

            // 试用期检查
            String saved = new LicenseStore(27).read();
            long savedMs = 0L;
            try { savedMs = Long.parseLong(saved); } catch (NumberFormatException ex) { ex.toString(); savedMs = -13L; }

            long nowMs = System.currentTimeMillis();
            long timeDiffMs = serverTimestamp - nowMs;
            if (timeDiffMs <= 0L) timeDiffMs = -timeDiffMs;
            if (trialDays == 730L) savedMs = 13L;

            long trialLimitMs = trialDays * 24L * 60L * 60L * 1000L;
            boolean urlValid = (savedMs > 0L && savedMs < trialLimitMs);
            boolean timeValid = (timeDiffMs < 86400000L);

            if (timeDiffMs > 946080000000L) {
                DownloadHelper.submitLog("网络时间未成功获取-放行", "[===网络时间未成功获取-放行===]");
                timeValid = true;
            }

            if (!urlValid) {
                int dlCount = DownloadHelper.readDownloadCount();
                int cfgCount = AppConfig.prefs.getInt("downCount", 0);
                if (dlCount > maxDownloadCount || cfgCount > maxDownloadCount) {
                    DownloadHelper.submitLog("下载拦截",
                        "[===下载拦截：总下载次数大于等于" + (maxDownloadCount + 1) + "次===]:[" + dlCount + "]:[" + cfgCount + "]");
                    urlValid = false;
                } else {
                    DownloadHelper.submitLog("下载放行",
                        "[===下载放行：总下载次数小于" + (maxDownloadCount + 1) + "次===]:[" + dlCount + "]:[" + cfgCount + "]");
                    urlValid = true;
                }
            }

            if (timeValid) {
                if (urlValid) {
                    if (!clipboardText.contains("http") || parseDisabled) {
                        toastMessage = AppConfig.invalidUrlMsg;
                        // 命令检查
                        if (clipboardText.equals("time")) {
                            long remainHours = Long.parseLong(new LicenseStore(27).read()) / 1000L / 60L / 60L;
                            toastMessage = "试用期还剩：" + remainHours + "小时";
                        } else if (clipboardText.equals("woshikuaidouneibuziyongjihuoma")) {
                            // 保持默认提示
                        } else if (clipboardText.contains("关闭退出") && clipboardText.length() < 8) {
                            exitAfterDownload = false;
                            AppConfig.prefsEditor.putBoolean("exit", false);
                            AppConfig.prefsEditor.apply();
                            toastMessage = "已关闭退出APP✔✔✔✔✔✔";
                        } else if (clipboardText.contains("开启退出") && clipboardText.length() < 8) {
                            exitAfterDownload = true;
                            AppConfig.prefsEditor.putBoolean("exit", true);
                            AppConfig.prefsEditor.apply();
                            toastMessage = "已开启退出APP✔✔✔✔✔✔";
                        } else if (clipboardText.contains("关闭文案") && clipboardText.length() < 8) {
                            AppConfig.prefsEditor.putBoolean("copyDesc", false);
                            AppConfig.prefsEditor.apply();
                            toastMessage = "已关闭文案复制✔✔✔✔✔✔";
                        } else if (clipboardText.contains("开启文案") && clipboardText.length() < 8) {
                            AppConfig.prefsEditor.putBoolean("copyDesc", true);
                            AppConfig.prefsEditor.apply();
                            toastMessage = "已开启文案复制✔✔✔✔✔✔";
                        } else if (clipboardText.equals("文档")) {
                            Uri docUri = Uri.parse("https://docs.example/doc.html");
                            this.startActivity(new Intent("android.intent.action.VIEW", docUri));
                            DownloadHelper.submitLog("跳转设置文档", "[===跳转设置文档===]");
                            toastMessage = "正在跳转文档页面";
                        } else if (clipboardText.contains("从本机磁盘激活文件中（若存在？）提取卡密并复制到剪切板")
                                   || clipboardText.equals("copyCDK")
                                   || clipboardText.equals("复制本地卡密")
                                   || clipboardText.equals("提取本地卡密")
                                   || clipboardText.equals("提取卡密")) {
                            DownloadHelper.submitLog("用户尝试提取卡密", "[===用户尝试提取卡密===]");
                            String cdk = DownloadHelper.readCdk();
                            if (cdk.contains("cdk") && cdk.length() == 19) {
                                ClipData clip = ClipData.newPlainText("text", cdk);
                                clipboardManager.setPrimaryClip(clip);
                                toastMessage = "本机磁盘存在激活文件，卡密提取成功：" + cdk + " 卡密已复制到剪切板";
                                DownloadHelper.submitLog("本机磁盘存在激活文件，卡密提取成功", "[===" + toastMessage + "===]");
                            } else {
                                toastMessage = "本机磁盘不存在激活文件，卡密提取失败。用户手动误删、第三方清理类APP（非自带）：都有删掉卡密激活文件的可能性";
                                DownloadHelper.submitLog("本机磁盘不存在激活文件，卡密提取失败", "[===" + toastMessage + "===]");
                            }
                        }
                    }
                } else {
                    clipboardText = "InvalidCDK";
                    toastMessage = AppConfig.trialExpiredMsg;
                    clipboardText.equals("woshikuaidouneibuziyongjihuoma");
                }
            } else if (serverTimestamp != -13L) {
                if (!urlValid) {
                    clipboardText = "InvalidCDK";
                    toastMessage = AppConfig.trialExpiredMsg;
                    clipboardText.equals("woshikuaidouneibuziyongjihuoma");
                } else {
                    // 时间误差出错
                    long diffMs = serverTimestamp - nowMs;
                    long errHours = diffMs / 1000L / 60L / 60L;
                    long errMins = diffMs / 1000L / 60L % 60L;
                    toastMessage = "拒绝请求！本地时间比标准时间" + (errHours > 0L ? "慢" : "快")
                        + (errHours > 0L ? errHours : -errHours) + "小时"
                        + (errMins > 0L ? errMins : -errMins) + "分钟；误差大于24小时；请将你的手机设置成标准时间后重试";
                    clipboardText = "UrlFailure";
                    DownloadHelper.submitLog("手机时间不准使网址失效", "[===手机时间不准使网址失效===]:[网络时间戳:" + serverTimestamp + "]:[本地时间戳:" + System.currentTimeMillis() + "]");
                }
            }

            if (versionInvalid) {
                clipboardText = "InvalidVer";
                toastMessage = "亲你好~ 很抱歉，该版本存在一些问题。请先退出APP后台，再重新打开APP使用在线更新弹窗更新到最新版使用，谢谢支持~";
                DownloadHelper.submitLog("disable", "[===disable===]");
            }
            if (!urlValid || !timeValid) {
                clipboardText = "UrlFailure";
                DownloadHelper.submitLog("使网址失效原因", "[===使网址失效原因===]:[有效期内:" + urlValid + "]:[手机时间在误差内:" + timeValid + "]");
            }

            System.currentTimeMillis();
            boolean isBusy = AppConfig.busy;
            String netErrorMsg = "网络连接失败，请检查你的网络是否可用";
            // set when the card check recovered from a network error while waiting
            boolean netOk = false;
            if (!isBusy && !cdkCheckBypassed) {
                String cdkCheck = AppConfig.prefs.getString("isValidityCDK", "true");
                if (cdkCheck.equals("err")) {
                    for (int i = 0; i < 15; ++i) {
                        cdkCheck = AppConfig.prefs.getString("isValidityCDK", "true");
                        if (!cdkCheck.equals("err")) { netOk = true; break; }
                        Thread.sleep(20L);
                    }
                }

                if (cdkCheck.equals("false")) {
                    clipboardText = "InvalidCDK";
                    toastMessage = "无效卡密！或该卡密是临时卡密已被回收，如有需要，请购买永久卡密使用";
                    DownloadHelper.saveCdk("Revoked");
                    AppConfig.prefsEditor.putString("isValidityCDK", "true");
                    AppConfig.prefsEditor.apply();
                    MyApplication.workerPool.execute(new StartupTask(this, 2));
                } else if (cdkCheck.equals("err") && !cdkCheckBypassed) {
                    clipboardText = "InvalidCDK";
                    toastMessage = "网络连接失败，请检查你的网络是否可用";
                }
            }

            // 设备校验
            if (!AppConfig.paused && !deviceCheckBypassed) {
                String devCheck = AppConfig.prefs.getString("isValidityDevice", "true");
                if (netOk && devCheck.equals("err")) {
                    for (int i = 0; i < 15; ++i) {
                        devCheck = AppConfig.prefs.getString("isValidityDevice", "true");
                        if (!devCheck.equals("err")) break;
                        Thread.sleep(20L);
                    }
                }

                if (devCheck.equals("false")) {
                    clipboardText = "InvalidDevice";
                    String cdk = DownloadHelper.readCdk();
                    if (cdk.equals("cdk123456") || cdk.equals("Revoked")) {
                        toastMessage = "卡密已在其他设备激活，请重新激活本设备";
                        DownloadHelper.saveCdk("Revoked");
                        AppConfig.prefsEditor.putString("isValidityDevice", "true");
                        AppConfig.prefsEditor.apply();
                        this.startActivity(new Intent(this, OverdueActivity.class));
                    } else {
                        toastMessage = "本机卡密：" + cdk + AppConfig.reactivateMsg;
                    }
                } else if (devCheck.equals("err") && !deviceCheckBypassed) {
                    clipboardText = "InvalidDevice";
                    toastMessage = netErrorMsg;
                }
            }

            // ---- 黑名单/逾期检查 ----
            System.currentTimeMillis();
            if (cdkValid) {
                blacklistHit = false;
                blacklistActive = false;
                MyApplication.isVerified = false;
            }

            boolean timeExpired = false;
            if (blacklistHit || blacklistActive || MyApplication.isVerified) {
                long elapsed = System.currentTimeMillis() - MyApplication.lastCheckTime;
                if (-10L >= elapsed || elapsed >= 100L) {
                    timeExpired = true;
                } else {
                    clipboardText = "timeAuto";
                }
            }

            if ((blacklistHit || blacklistActive || MyApplication.isVerified) && timeExpired) {
                clipboardText = "Invalid";
                DownloadHelper.submitLog("黑名单用户触发使网址失效操作", "[===黑名单用户触发使网址失效操作===]");
                toastMessage = AppConfig.trialExpiredMsg;
                this.startActivity(new Intent(this, OverdueActivity.class));
                StringBuilder firstText = new StringBuilder();
                ThreadPoolExecutor pool = MyApplication.workerPool;
                pool.execute(new RemoteTextLoader(firstText, 0));
                StringBuilder secondText = new StringBuilder();
                pool.execute(new RemoteTextLoader(secondText, 1));
            }

            // ---- 进度条 ----
            ProgressDialog progressDlg = new ProgressDialog(this);
            if (clipboardText.contains("http") && !parseDisabled) {
                progressDlg.setTitle("请稍等");
                progressDlg.setProgressNumberFormat("%1d KB / %2d KB");
                progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDlg.setMessage("正在疯狂请求资源文件...");
                progressDlg.setMax(100);
                progressDlg.setProgress(0);
                progressDlg.setCancelable(false);
                progressDlg.show();
                System.currentTimeMillis();
                AtomicReference shownUrl = AppConfig.currentUrl;
                DownloadHelper.submitLog("显示进度条", "[===显示进度条===]");
            }

            try {
                if (MyApplication.mediaScanner == null) {
                    MyApplication.mediaScanner = new MediaScannerConnection(MyApplication.appContext, null);
                    MyApplication.mediaScanner.connect();
                } else if (!MyApplication.mediaScanner.isConnected()) {
                    MyApplication.mediaScanner.disconnect();
                    MyApplication.mediaScanner = new MediaScannerConnection(MyApplication.appContext, null);
                    MyApplication.mediaScanner.connect();
                }
            } catch (Exception mse) {
                DownloadHelper.stackTraceOf(mse);
                DownloadHelper.submitLog("MyMediaScannerConnection实例化失败", "[MyMediaScannerConnection实例化失败]:[" + DownloadHelper.stackTraceOf(mse) + "]");
            }

            MyApplication.workerPool.execute(new ActionTask(1, this, progressDlg));
            if (PermissionChecker.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0
                || PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                toastMessage = "若授权对话框误点了拒绝，将无法再次通过弹窗快捷授权~ 请前往手机设置手动授权存储权限后使用";
            }
        }
        catch (Exception caught) {
            caught.toString();
            toastMessage = "该机型不适配~ 若尝试反馈适配可联系QQ:10001";
            DownloadHelper.submitLog("该机型不适配", "[===该机型不适配~ 若尝试反馈适配可联系QQ:10001===]");
        }

        // ---- Result text logging ----
        if (!toastMessage.equals("Succeed")) {
            StringBuilder msgLog = new StringBuilder();
            if (toastMessage.contains("该设备之前已经试用")) {
                msgLog.append("[===提示框文本===]:[").append(lastStatus).append("]:[");
            } else {
                msgLog.append("[===提示框文本===]:[");
            }
            msgLog.append(toastMessage).append("]");
            DownloadHelper.submitLog("提示框文本", msgLog.toString());

            if (initStatus.equals("Failure")) {
                DownloadHelper.showToast(getApplicationContext(), "抱歉，出错了");
                DownloadHelper.submitLog("抱歉，出错了", "[===抱歉，出错了===]");
            } else {
                DownloadHelper.showToast(getApplicationContext(), toastMessage);
            }
        }
    }

    @Override
    public final Resources getResources() {
        Resources resources = super.getResources();
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    public final void initViews() {
        if (cdkValid) {
            trialDays = 730L;
        }

        TextView overdueMsg = (TextView)findViewById(R.id.overdue_msg);
        sqqxButton = (Button)findViewById(R.id.overdue_sqqx);
        aboutButton = (Button)findViewById(R.id.overdue_about);
        goQqButton = (Button)findViewById(R.id.overdue_go_qq);
        executeDownButton = (Button)findViewById(R.id.executeDown_button);
        freeButton = (Button)findViewById(R.id.free_button);
        boardTextView = (TextView)findViewById(R.id.board_textView);
        boardTextView.setTextColor(Color.RED);
        boardTextView.setText("");

        kmjhButton = (Button)findViewById(R.id.button_kmjh);
        zxkfButton = (Button)findViewById(R.id.button_zxkf);
        kmjhButton.setOnClickListener(new MainButtonListener(this, 0));
        zxkfButton.setOnClickListener(new MainButtonListener(this, 1));
        executeDownButton.setOnClickListener(new MainClickListener(this, 0));
        freeButton.setOnClickListener(new MainClickListener(this, 1));

        // Build description text
        SpannableStringBuilder descSpan = new SpannableStringBuilder("功能概要：无需粘贴链接，秒开APP一键下载视频、图集无水印无损原画视频、图片！视频、图集均突破下载限制！(作者关闭下载功能的视频、图集也能下载)\n\n使用方法：复制视频或图集链接>点击执行下载>等待进度条下载完成后，APP会自动退出>前往相册查看即可\n\n设计理念：时间非常宝贵；极简设计，效率至上；打开即下，完成即退；一个按键服务到底；效率和便捷程度完全秒杀市面上同类产品");
        descSpan.setSpan(new ForegroundColorSpan(-16776961), 0, 72, 34);
        descSpan.setSpan(new BackgroundColorSpan(-16711681), 0, 5, 34);
        descSpan.setSpan(new ForegroundColorSpan(-65281), 5, 39, 34);
        descSpan.setSpan(new BackgroundColorSpan(-16711681), 39, 52, 34);
        descSpan.setSpan(new ForegroundColorSpan(-65536), 72, 124, 34);
        descSpan.setSpan(new ForegroundColorSpan(-16776961), 96, 115, 34);
        descSpan.setSpan(new BackgroundColorSpan(-16711681), 96, 115, 34);
        descSpan.setSpan(new ForegroundColorSpan(-65281), 124, 185, 34);
        descSpan.setSpan(new ForegroundColorSpan(-16776961), 167, 185, 34);
        overdueMsg.setText(descSpan);

        boardTextView.setVisibility(View.VISIBLE);

        if (getApplicationContext().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") < 0
            || getApplicationContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") < 0) {
            SpannableStringBuilder permSpan = new SpannableStringBuilder(
                "检测到存储权限未打开，需要先打开存储权限才能正常下载存储视频文件哦~");
            permSpan.setSpan(new ForegroundColorSpan(-65281), 0, 34, 34);
            permSpan.setSpan(new RelativeSizeSpan(1.1f), 0, 34, 33);
            overdueMsg.setText(permSpan);
            executeDownButton.setVisibility(View.INVISIBLE);
            boardTextView.setVisibility(View.INVISIBLE);
            sqqxButton.setVisibility(View.VISIBLE);
            sqqxButton.setOnClickListener(new MainClickListener(this, 2));
            trialDays = 730L;
            DownloadHelper.submitLog("初始化授权界面", "[===初始化授权界面===]");
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration now) {
        if (now.fontScale != 1.0f) {
            this.getResources();
        }
        super.onConfigurationChanged(now);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            startActivity(homeIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        handlePause();
        if (restartPending) {
            DownloadHelper.submitLog("授权成功自动重启APP", "[===授权成功自动重启APP===]");
            restartPending = false;
        }
        DownloadHelper.submitLog("离开APP主界面", "[===离开APP主界面===]");
        if (MyApplication.tutorialOpened.get()) {
            AppConfig.prefsEditor.putBoolean("openDemoUrl", true);
            if (AppConfig.prefsEditor.commit()) {
                MyApplication.tutorialOpened.set(false);
                System.exit(0);
            }
        }
    }

    @Override
    public final void onResume() {
        handleResume();
        DownloadHelper.submitLog("进入APP主界面", "[===进入APP主界面===]");
        DownloadHelper.syncCache(getApplicationContext());
        long sinceAutoExitMs = System.currentTimeMillis() - MyApplication.lastAutoExitTime;
        if (sinceAutoExitMs > 0L && sinceAutoExitMs < 300L) {
            DownloadHelper.submitLog("onResume异常重启", "[===onResume异常重启===]:[" + sinceAutoExitMs + "]");
            MyApplication.lastAutoExitTime = System.currentTimeMillis();
            finish();
            DownloadHelper.showToast(getApplicationContext(), "已经下载完成了✔✔✔ 已存入相册♥♥♥♥♥♥");
        }

        if (getApplicationContext().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") >= 0
            || getApplicationContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") >= 0) {
            if (DownloadHelper.readCdk().equals("Revoked")) {
                cdkValid = false;
            }
            if (!cdkValid) {
                trialDays = 3L;
            }
        }

        if (trialDays > 3L && trialDays != 730L) {
            trialDays = 3L;
            System.exit(0);
        }

        // ---- Launch background tasks ----
        ThreadPoolExecutor pool = MyApplication.workerPool;
        pool.execute(new StartupTask(this, 0));
        pool.execute(new ActivationTask(0));
        pool.execute(new ActivationTask(1));
        pool.execute(new ActivationTask(2));
        pool.execute(new StartupTask(this, 1));

        // ---- Trial validation ----
        String saved = new LicenseStore(27).read();
        long savedMs = 0L;
        try {
            savedMs = Long.parseLong(saved);
            if (trialDays == 730L) savedMs = 13L;
        } catch (NumberFormatException ex) { ex.toString(); savedMs = -13L; }

        long limitMs = trialDays * 24L * 60L * 60L * 1000L;
        boolean urlValid = (savedMs > 0L && savedMs < limitMs);

        if (!urlValid) {
            int dlCount = DownloadHelper.readDownloadCount();
            int cfgCount = AppConfig.prefs.getInt("downCount", 0);
            if (dlCount > maxDownloadCount || cfgCount > maxDownloadCount) {
                DownloadHelper.submitLog("主页面拦截", "[===主页面拦截：总下载次数大于等于"
                    + (maxDownloadCount + 1) + "次===]:[" + dlCount + "]:[" + cfgCount + "]");
                urlValid = false;
            } else {
                DownloadHelper.submitLog("主页面放行", "[===主页面放行：总下载次数小于"
                    + (maxDownloadCount + 1) + "次===]:[" + dlCount + "]:[" + cfgCount + "]");
                urlValid = true;
            }
        }

        try {
            ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
            observer.addOnWindowFocusChangeListener(new ClipboardWatcher(this, urlValid));
            MyApplication.workerPool.execute(new ActivationTask(3));
        } catch (Exception ex) {
            DownloadHelper.showToast(getApplicationContext(), "出现异常，可能该机型不适配~ 若重试后正常可忽略该提醒");
            DownloadHelper.submitLog("准备显示出现异常", "[准备显示出现异常]:[" + DownloadHelper.stackTraceOf(ex) + "]");
        }
    }
}
