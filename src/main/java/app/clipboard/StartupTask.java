/*
 * Runs one of several startup jobs chosen by taskId. Job 0 checks a stored key through
 * DownloadHelper and saves the result in AppConfig preferences. Job 1 reads a remote version
 * number and sets MainActivity.versionInvalid. Job 2 waits three seconds, then posts a new
 * instance with id 3 to the main thread, which reaches the default branch and restarts the app.
 */
package app.clipboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welverex.kuaidou.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

public final class StartupTask implements Runnable {
    /**
     * Selects the branch in run: 0, 1 and 2 have their own jobs, and every other value restarts
     * the app.
     */
    public final int taskId;
    public final MainActivity activity;

    public StartupTask(MainActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each case ends in break or return, so one instance never runs into the next job.
        switch (taskId) {
            case 0:
                Context ctx = activity;
                AtomicInteger counter = MainActivity.downloadCounter;
                ctx.getClass();

                DownloadHelper.logThreadName();

                // Reset a stored validity value that is neither "true" nor "false"
                String validStr = AppConfig.prefs.getString("isValidityCDK", "true");
                if (!validStr.equals("true") && !validStr.equals("false")) {
                    AppConfig.prefsEditor.putString("isValidityCDK", "true");
                    AppConfig.prefsEditor.apply();
                }

                try {
                    String cdk = DownloadHelper.readCdk();
                    // Only keys that contain "cdk" and are either 19 characters long or equal to
                    // the fixed literal get checked; any other key leaves the stored value
                    // unchanged.
                    if (cdk.contains("cdk") && (cdk.length() == 19 || cdk.equals("cdk123456"))) {
                        String result = DownloadHelper.checkCdk(cdk);
                        AppConfig.prefsEditor.putString("isValidityCDK", result);
                        AppConfig.prefsEditor.apply();
                        // busy becomes true only for the exact result "true"; "false", "err" or
                        // any other result leaves it false.
                        AppConfig.busy = result.equals("true");
                        // On "err", show the proxy notice at most 12 times
                        if (result.equals("err")) {
                            // apply writes to disk asynchronously but updates the in-memory value
                            // at once, so the toast shows the new count: a stored 0 is shown as 1.
                            if (AppConfig.prefs.getInt("proxyMsgCount", 0) < 12) {
                                AppConfig.prefsEditor.putInt("proxyMsgCount",
                                        AppConfig.prefs.getInt("proxyMsgCount", 0) + 1);
                                AppConfig.prefsEditor.apply();
                                DownloadHelper.showToast(ctx.getApplicationContext(),
                                        "使用网络代理通常延迟较高，这将影响解析和下载速度。并且代理环境中刚打开APP瞬间可能会提示无网络连接为正常现象(代理延迟较高的原因)。为避免打扰，该提醒最多触发12次将不再提醒。当前第" + AppConfig.prefs.getInt("proxyMsgCount", 0) + "次");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading or checking the key lands here, so the stored flag
                    // keeps whatever was last written before the exception.
                    DownloadHelper.stackTraceOf(e);
                }
                break;

            case 1:
                Context ctx2 = activity;
                AtomicInteger cnt2 = MainActivity.downloadCounter;
                ctx2.getClass();

                // Up to two attempts to read a remote version threshold
                int attempts = 0;
                // At most two passes run: attempts goes from 0 to 1, and the loop stops when it
                // reaches 2.
                do {
                    try {
                        DownloadHelper.logThreadName();

                        String encodedUrl = "aHR0cDovL2t1YWlkb3Utc3RhdGljLTEyNTM4OTQwMDQuZmlsZS5teXFjbG91ZC5jb20vZGlzYWJsZS9kaXNhYmxlLnR4dCA=";
                        String decodedUrl = DownloadHelper.decodeBase64(encodedUrl);
                        URL url = new URL(decodedUrl);

                        URLConnection conn = url.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // The response is decoded as GBK, and only its first line is read.
                        InputStreamReader isr = new InputStreamReader(is, "GBK");
                        BufferedReader reader = new BufferedReader(isr);

                        // A missing or non-numeric first line throws here, and the catch handles
                        // it, so the version comparison is skipped.
                        int remoteVersion = Integer.parseInt(reader.readLine());
                        int currentVersion = DownloadHelper.getVersionCode(ctx2.getApplicationContext());

                        // Equal versions also count as invalid: installed 50 against remote 50
                        // sets the flag.
                        if (currentVersion <= remoteVersion) {
                            MainActivity.versionInvalid = true;
                        }

                        reader.close();
                        is.close();

                        // A remote value above 100000 ends the task at once with no second pass;
                        // otherwise a 50 ms pause comes before the retry.
                        if (remoteVersion > 100000) return;
                        Thread.sleep(50);
                    } catch (Exception e) {
                        // Any failing pass clears versionInvalid, even if an earlier pass set it.
                        MainActivity.versionInvalid = false;
                        e.toString();
                    }
                } while (++attempts < 2);
                break;

            case 2:
                AtomicInteger cnt3 = MainActivity.downloadCounter;
                MainActivity ctx3 = activity;
                ctx3.getClass();

                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    DownloadHelper.stackTraceOf(e);
                }

                // Continue with task 3 on the main thread
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // The follow-up job is posted only when this runs on a background thread; on
                    // the main thread nothing is scheduled.
                    new Handler(Looper.getMainLooper()).post(new StartupTask(ctx3, 3));
                }
                break;

            default:
                AtomicInteger cnt4 = MainActivity.downloadCounter;
                // Id 3, posted by job 2, reaches this branch, as does any other id outside 0 to 2.
                DownloadHelper.restartApp(activity.getApplicationContext());
                break;
        }
    }
}
