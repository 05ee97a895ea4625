/*
 * Sets up process-wide state once, when the application process starts, before any activity.
 * onCreate fills MainActivity's version strings, opens the private "data" SharedPreferences into
 * AppConfig, reads the exit flag, syncs the cache, derives DownloadHelper.flagEnabled from the
 * stored cdk, connects a MediaScannerConnection and fetches the Vibrator. The static atomics,
 * volatile fields and two executors are shared with activities and tasks. scanMediaFile only has
 * an effect after the scanner connection has finished binding.
 */
package com.welverex.kuaidou;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Vibrator;
import android.widget.Toast;

import app.clipboard.DownloadHelper;
import app.clipboard.AppConfig;
import app.clipboard.PriorityThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class MyApplication extends Application {
    public final static AtomicBoolean tutorialOpened = new AtomicBoolean(false);
    public final static AtomicLong countdownEndMillis = new AtomicLong(0L); // 倒计时结束时间戳
    public final static AtomicLong lastTimestamp = new AtomicLong(0L);
    public final static AtomicInteger counter = new AtomicInteger(0);
    /**
     * Runs submitted tasks one at a time, in submission order, on a single background thread.
     */
    public final static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public final static AtomicInteger threadCounter = new AtomicInteger(0);
    /**
     * With a SynchronousQueue nothing waits in a queue: each execute hands the task to an idle
     * thread or starts a new one. Beyond the 16 core threads, extra threads end after 60 idle
     * seconds.
     */
    public final static ThreadPoolExecutor workerPool = new ThreadPoolExecutor(
            16, Integer.MAX_VALUE, // 核心16，最大无限制
            60, TimeUnit.SECONDS,
            new SynchronousQueue<>(),
            new PriorityThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy()
    );

    public static volatile Toast toast = null;
    public static volatile boolean isCardPurchased = false;
    public static volatile long sessionStartTime = 0L;
    public static volatile long pausedTime = 0L;
    public static volatile long largeFileSizeMb = 100L; // 默认100
    public static volatile String systemDownloadUrl = "null";
    public static volatile boolean fileTooLarge = false;
    public static volatile String errorMessage = "解析失败，请重试~"; // 错误信息

    public static volatile boolean isVerified = false;
    public static volatile long lastCheckTime = 0L;
    public static volatile long lastAutoExitTime = 0L;

    public static volatile MediaScannerConnection mediaScanner = null; // 媒体扫描器
    public static volatile Context appContext = null;
    public static volatile Vibrator vibrator = null;

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        if (MainActivity.versionLabel == null) {
            try{
                String versionCode = ""+ DownloadHelper.getVersionCode(getApplicationContext());
                // Turns the numeric code into a dotted label, e.g. 123 becomes "Ver:12.3"; a
                // one-digit code makes substring(0,2) throw, which the catch turns into the error
                // label.
                MainActivity.versionLabel = "Ver:" + versionCode.substring(0,2) + "." + versionCode.substring(2);
            }catch(Exception e){
                MainActivity.versionLabel = "获取版本号异常";
            }
        }
        if (MainActivity.versionCodeText == null) {
            try{
                Context context = getApplicationContext();
                int versionCode;
                try {
                    // If the package lookup fails, the code falls back to 0, so the text becomes
                    // "0" rather than the error label.
                    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.toString();
                    versionCode = 0;
                }
                MainActivity.versionCodeText = new StringBuilder().append(versionCode).append("").toString();
            } catch (Exception e) {
                MainActivity.versionCodeText = "获取版本代码异常";
            }
        }
        // The editor and the reader are opened on the same private "data" file; each is created
        // only if nothing has set it yet.
        if (AppConfig.prefsEditor == null) {
            AppConfig.prefsEditor = getSharedPreferences("data", MODE_PRIVATE).edit();
        }
        if (AppConfig.prefs == null) {
            AppConfig.prefs = getSharedPreferences("data", MODE_PRIVATE);
        }
        // A missing "exit" key counts as true.
        MainActivity.exitAfterDownload = AppConfig.prefs.getBoolean("exit", true);
        DownloadHelper.syncCache(appContext);
        String currentCdk = DownloadHelper.readCdk();
        // True only when the stored cdk contains "cdk" and is exactly 19 characters long, or
        // equals "cdk123456"; e.g. an 8-character "cdk12345" gives false. readCdk must return
        // non-null here.
        DownloadHelper.flagEnabled = currentCdk.contains("cdk") && ((currentCdk.length() == 19) || currentCdk.equals("cdk" + "123456"));
        initMediaScanner();
        Thread currentThread = Thread.currentThread();
        currentThread.getName();
        // 创建震动器实例
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * 连接媒体扫描服务
     */
    private static void initMediaScanner() {
        // connect() binds asynchronously, so isConnected() stays false for a short time and scan
        // requests made before then are dropped.
        mediaScanner = new MediaScannerConnection(appContext, null);
        mediaScanner.connect();
    }

    /**
     * The MIME type follows only the flag, not the file's extension: video/mp4 when isVideo is
     * true, image/jpeg otherwise.
     */
    public static void scanMediaFile(String path, boolean isVideo) {
        if (mediaScanner != null && mediaScanner.isConnected()) {
            if (isVideo) {
                mediaScanner.scanFile(path, "video/mp4");
            } else {
                mediaScanner.scanFile(path, "image/jpeg");
            }
        }
    }
}
