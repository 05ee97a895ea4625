package com.welverex.kuaidou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.clipboard.AppConfig;
import app.clipboard.DownloadHelper;
import stubserver.AppServer;

/**
 * Shared set-up for the tests: the server stand-in on the app's address, fresh preferences, the app's
 * static state as it was at start, and small helpers (clipboard, permissions, waiting, the server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String SERVER = "http://127.0.0.1:18480";
    public static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final Class<?>[] STATEFUL = {MainActivity.class, MyApplication.class, AppConfig.class,
            DownloadHelper.class, BuyCDK.class, CDKActivity.class, OverdueActivity.class, ScreenActivity.class,
            QRCodeActivity.class, FreeActivity.class, SettingActivity.class};
    private static List<Object[]> snapshot;

    protected Application app;

    @BeforeClass
    public static void startServer() {
        AppServer.start(18480);
    }

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before the first snapshot, so the snapshot records 0 rather than what
        // application start left there.
        MyApplication.countdownEndMillis.set(0L);
        // The snapshot is taken once per JVM, in the first test, and every later test restores it.
        // Ordinary objects are kept by reference, so a changed collection is not reverted; that is
        // why seenItems is cleared below.
        if (snapshot == null) {
            snapshot = new ArrayList<>();
            for (Class<?> c : STATEFUL) {
                for (Field f : c.getDeclaredFields()) {
                    // Skips instance fields and static final primitives, which cannot be set.
                    // Since && binds tighter than ||, static final objects stay in, so atomics
                    // inside them can be restored.
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive() && Modifier.isFinal(f.getModifiers())) continue;
                    f.setAccessible(true);
                    snapshot.add(new Object[]{f, copy(f.get(null))});
                }
            }
        }
        for (Object[] s : snapshot) restore((Field) s[0], s[1]);
        AppConfig.seenItems.clear();
        // The preferences are reopened under "data" for every test; restoring the snapshot would
        // otherwise bring back an old instance.
        AppConfig.prefs = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        AppConfig.prefsEditor = AppConfig.prefs.edit();
        MainActivity.exitAfterDownload = false;
        // MyApplication.onCreate ran before this reset, with the previous test's preferences, and copied their count here.
        new File(Environment.getExternalStorageDirectory(), "快抖去水印/.kd_count").delete();
    }

    private static Object copy(Object v) {
        // Atomics are recorded by value, since the object itself is the one later changed.
        if (v instanceof AtomicInteger) return ((AtomicInteger) v).get();
        if (v instanceof AtomicLong) return ((AtomicLong) v).get();
        if (v instanceof AtomicBoolean) return ((AtomicBoolean) v).get();
        if (v instanceof AtomicReference) return ((AtomicReference<?>) v).get();
        return v;
    }

    @SuppressWarnings("unchecked")
    private static void restore(Field f, Object v) throws Exception {
        Object now = f.get(null);
        // The casts rely on copy having stored an Integer, Long or Boolean for the matching atomic
        // type.
        if (now instanceof AtomicInteger) ((AtomicInteger) now).set((Integer) v);
        else if (now instanceof AtomicLong) ((AtomicLong) now).set((Long) v);
        else if (now instanceof AtomicBoolean) ((AtomicBoolean) now).set((Boolean) v);
        else if (now instanceof AtomicReference) ((AtomicReference<Object>) now).set(v);
        else if (!Modifier.isFinal(f.getModifiers())) f.set(null, v);
    }

    /** Paths handed to the media scanner; the system's scanner service is stood in by a recording one. */
    protected static final List<String> scanned = new CopyOnWriteArrayList<>();

    protected void recordScans() {
        scanned.clear();
        // Overriding isConnected and scanFile means no scanner service is bound; the paths are
        // only recorded.
        MyApplication.mediaScanner = new MediaScannerConnection(app, null) {
            @Override public boolean isConnected() { return true; }
            @Override public void scanFile(String path, String mimeType) { scanned.add(path); }
        };
    }

    /** The files the app saved in a folder of its own under external storage (e.g. "快抖-视频"). */
    protected static File[] saved(String folder) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "快抖去水印/" + folder).listFiles();
        // listFiles returns null when the folder does not exist, which gives an empty array here.
        return files == null ? new File[0] : files;
    }

    /** Waits until both download counts (prefs "downCount" and the count file) are n. */
    protected static void waitForCount(int n) {
        waitFor(() -> AppConfig.prefs.getInt("downCount", 0) == n && DownloadHelper.readDownloadCount() == n);
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(READ, WRITE);
    }

    protected void setClipboard(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", text));
    }

    protected String clipboard() {
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first item is read. String.valueOf turns a null text into "null".
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    /** Starts the main screen as the app does, and gives its window focus (ClipboardWatcher runs). */
    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (worker threads post to it), at most 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round idles the looper before testing, so results posted by workers are delivered
        // first. The deadline is checked after the condition, so a condition true at the end still
        // passes.
        long end = System.currentTimeMillis() + 20000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20L); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits until no task runs on the app's worker pool. */
    protected static void waitForWorkers() {
        // getActiveCount is approximate and does not count queued tasks, so work still waiting in
        // the queue does not hold this up.
        waitFor(() -> MyApplication.workerPool.getActiveCount() == 0);
    }

    /** The first-use tutorial counts as seen, so the main screen doesn't open it. */
    protected static void tutorialSeen() {
        AppConfig.prefsEditor.putBoolean("openDemoUrl", true).apply();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The trial's start, as LicenseStore keeps it, moved into the past so that the trial is over. */
    protected static void endTrial() throws Exception {
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), ".kuaidou_trial"))) {
            // Milliseconds as decimal text, 4 days before now (4 × 24 × 3600 × 1000 = 345,600,000
            // ms); the 4L keeps the product in long.
            out.write(String.valueOf(System.currentTimeMillis() - 4L * 24 * 3600 * 1000).getBytes(StandardCharsets.UTF_8));
        }
    }

    protected static String http(String method, String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        // A null body sends no request body at all.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body); }
        }
        // Statuses of 400 and above read the error stream, so the body is returned instead of an
        // exception. A null stream gives "".
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) in.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        }
    }

    /** Stores content on the server stand-in (what a run does before the app reads it). */
    protected static void put(String path, String text) throws Exception {
        http("PUT", path, text.getBytes(StandardCharsets.UTF_8));
    }

    protected static void put(String path, byte[] data) throws Exception {
        http("PUT", path, data);
    }
}
