/*
 * Reacts to the first window-focus gain of one of three activities, chosen by mode, and then
 * unregisters itself so the work runs once per registration. Mode 0 only stores the clipboard
 * service in BuyCDK.clipboard, which ActionTask's payment fallback relies on. Mode 1 (CDKActivity)
 * and any other mode (OverdueActivity) read the clipboard text into the activity's static
 * pendingCopyText and cut it down to a key that starts with "cdk". If the key qualifies and both
 * storage permissions are granted, they start a BackgroundTask of kind 1 or 2 on a new thread,
 * passing this listener. Without those permissions they only show a toast.
 */
package app.clipboard;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewTreeObserver;

import base.BaseActivity;

import com.welverex.kuaidou.BuyCDK;
import com.welverex.kuaidou.CDKActivity;
import com.welverex.kuaidou.OverdueActivity;

import static app.clipboard.DownloadHelper.showToast;
import static app.clipboard.DownloadHelper.stackTraceOf;
import static app.clipboard.DownloadHelper.submitLog;

//窗口焦点改变监听器
public final class ClipboardFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    /**
     * 0 means BuyCDK, 1 means CDKActivity, and any other value means OverdueActivity; host is cast
     * to match, so a mismatched pair throws ClassCastException.
     */
    public final int mode;
    /**
     * The activity whose window this listener is registered on; it also supplies the Context for
     * permission checks and the clipboard service.
     */
    public final BaseActivity host;

    public ClipboardFocusListener(BaseActivity activity, int flag) {
        this.mode = flag;
        this.host = activity;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        switch (mode) {
            case 0: {
                // Losing focus does nothing, and the listener stays registered until focus is
                // actually gained.
                if (hasFocus) {
                    BuyCDK.clipboard = (ClipboardManager) ((BuyCDK) host).getSystemService(Context.CLIPBOARD_SERVICE);
                    ((BuyCDK) host).getWindow().getDecorView().getViewTreeObserver()
                            .removeOnWindowFocusChangeListener(this);
                }
                break;
            }
            case 1: {
                if (hasFocus) {
                    try {
                        // checkSelfPermission returns a negative value when a permission is
                        // denied, so both read and write storage must be granted before the
                        // clipboard is read.
                        if (!(((CDKActivity) host).getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) < 0)
                                && !(((CDKActivity) host).getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) < 0)) {
                            CDKActivity.clipboard = ((ClipboardManager)
                                    ((CDKActivity) host).getSystemService(Context.CLIPBOARD_SERVICE));
                            ClipData clip = CDKActivity.clipboard.getPrimaryClip();
                            // An empty clip leaves pendingCopyText at its earlier value; a first
                            // item without text only logs the failure and also keeps the old
                            // value.
                            if (clip != null && clip.getItemCount() > 0) {
                                CharSequence text = clip.getItemAt(0).getText();
                                if (text != null) {
                                    CDKActivity.pendingCopyText = text.toString();
                                } else {
                                    submitLog("剪切板获取失败", "[===剪切板获取失败===]");
                                }
                            }
                            // Unless the text holds a web address, everything before the first
                            // "cdk" is dropped; for example, "key: cdkXYZ" becomes "cdkXYZ".
                            if (CDKActivity.pendingCopyText.contains("cdk") && !CDKActivity.pendingCopyText.contains("http://") && !CDKActivity.pendingCopyText.contains("https://")) {
                                CDKActivity.pendingCopyText = CDKActivity.pendingCopyText.substring(CDKActivity.pendingCopyText.indexOf("cdk"));
                            }
                            // Any text containing the fixed code is reduced to exactly that code.
                            if (CDKActivity.pendingCopyText.contains("cdk123456")) {
                                CDKActivity.pendingCopyText = "cdk123456";
                            }
                            // Activation needs "cdk", no web address, and either at least 19
                            // characters or an exact match with the fixed code.
                            if (CDKActivity.pendingCopyText.contains("cdk") && !CDKActivity.pendingCopyText.contains("http://") && !CDKActivity.pendingCopyText.contains("https://") && (CDKActivity.pendingCopyText.length() >= 19 || CDKActivity.pendingCopyText.equals("cdk123456"))) {
                                submitLog("激活页自动激活", "[===激活页自动激活===]:[" + CDKActivity.pendingCopyText + "]");
                                if (CDKActivity.pendingCopyText.length() >= 19) {
                                    // Longer text is cut to its first 19 characters; a
                                    // 25-character key loses its last 6.
                                    CDKActivity.pendingCopyText = CDKActivity.pendingCopyText.substring(0, 19);
                                }
                                if ((((CDKActivity) host).getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) < 0)
                                        || (((CDKActivity) host).getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) < 0)) {
                                    showToast(((CDKActivity) host).getApplicationContext(), "检测到存储权限还未打开，请打开存储权限后 > 再复制卡密打开APP会自动激活哦~");
                                } else {
                                    // Runs on its own new thread rather than the worker pool, and
                                    // hands this listener to the BackgroundTask.
                                    new Thread(new BackgroundTask(1, this)).start();
                                }
                            }
                        } else {
                            showToast(((CDKActivity) host).getApplicationContext(), "检测到存储权限还未打开，请打开存储权限后 > 再复制卡密打开APP会自动激活哦~");
                        }
                    } catch (Exception e) {
                        // Any exception, including a failed cast, is only logged; the unregister
                        // step after the try still runs, so the handler is not repeated on the
                        // next focus gain.
                        submitLog("激活页面异常", "[激活页面异常]:[" + stackTraceOf(e) + "]");
                    }
                    ((CDKActivity) host).getWindow().getDecorView().getViewTreeObserver()
                            .removeOnWindowFocusChangeListener(this);
                }
                break;
            }
            default: {
                if (hasFocus) {
                    try {
                        // Same flow as mode 1, but for OverdueActivity, its own static fields, and
                        // BackgroundTask kind 2.
                        if (!(((OverdueActivity) host).getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) < 0)
                                && !(((OverdueActivity) host).getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) < 0)) {
                            OverdueActivity.clipboard = ((ClipboardManager)
                                    ((OverdueActivity) host).getSystemService(Context.CLIPBOARD_SERVICE));
                            ClipData clip = OverdueActivity.clipboard.getPrimaryClip();
                            if (clip != null && clip.getItemCount() > 0) {
                                CharSequence text = clip.getItemAt(0).getText();
                                if (text != null) {
                                    OverdueActivity.pendingCopyText = text.toString();
                                } else {
                                    submitLog("剪切板获取失败", "[===剪切板获取失败===]");
                                }
                            }
                            if (OverdueActivity.pendingCopyText.contains("cdk") && !OverdueActivity.pendingCopyText.contains("http://") && !OverdueActivity.pendingCopyText.contains("https://")) {
                                // Trims the text to start at the first "cdk" unless it holds a web
                                // address, as in mode 1.
                                OverdueActivity.pendingCopyText = OverdueActivity.pendingCopyText.substring(OverdueActivity.pendingCopyText.indexOf("cdk"));
                            }
                            if (OverdueActivity.pendingCopyText.contains("cdk123456")) {
                                OverdueActivity.pendingCopyText = "cdk123456";
                            }
                            if (OverdueActivity.pendingCopyText.contains("cdk") && !OverdueActivity.pendingCopyText.contains("http://") && !OverdueActivity.pendingCopyText.contains("https://") && (OverdueActivity.pendingCopyText.length() >= 19 || OverdueActivity.pendingCopyText.equals("cdk123456"))) {
                                submitLog("过期页自动激活", "[===过期页自动激活===]:[" + OverdueActivity.pendingCopyText + "]");
                                if (OverdueActivity.pendingCopyText.length() >= 19) {
                                    // Keeps only the first 19 characters, the same key length mode
                                    // 1 uses.
                                    OverdueActivity.pendingCopyText = OverdueActivity.pendingCopyText.substring(0, 19);
                                }
                                if ((((OverdueActivity) host).getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) < 0)
                                        || (((OverdueActivity) host).getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) < 0)) {
                                    showToast(((OverdueActivity) host).getApplicationContext(), "检测到存储权限还未打开，请打开存储权限后 > 再复制卡密打开APP会自动激活哦~");
                                } else {
                                    // Starts kind 2 on a new thread, so this path is told apart
                                    // from the CDKActivity path only by that kind.
                                    new Thread(new BackgroundTask(2, this)).start();
                                }
                            }
                        } else {
                            showToast(((OverdueActivity) host).getApplicationContext(), "检测到存储权限还未打开，请打开存储权限后 > 再复制卡密打开APP会自动激活哦~");
                        }
                    } catch (Exception e) {
                        // The error is logged under this page's own label, and the listener is
                        // still removed afterwards.
                        submitLog("过期页面异常", "[===过期页面异常===]:[" + stackTraceOf(e) + "]");
                    }
                    ((OverdueActivity) host).getWindow().getDecorView().getViewTreeObserver()
                            .removeOnWindowFocusChangeListener(this);
                }
            }
        }
    }
}
