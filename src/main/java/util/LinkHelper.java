package util;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.welverex.kuaidou.MyApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.clipboard.AppConfig;
import app.clipboard.BackgroundTask;
import app.clipboard.DownloadHelper;

/**
 * Static helpers: link parsing and downloading of its result, system downloads, manifest and
 * permission checks.
 */
public final class LinkHelper {
    private LinkHelper() {
    }

    /**
     * Asks the parse server about the shared text. The reply lines, in order:
     * success [true, video|atlas, media url..., audio url or "", description];
     * failure [error word, ""]; no reply ["默认解析失败占位集合", ""].
     */
    public static ArrayList<String> parseLink(String text) {
        String reply;
        try {
            // Device id and text are URL-encoded as UTF-8 so that newlines, '&' and Chinese
            // characters in shared text survive the query string.
            reply = DownloadHelper.httpGet(DownloadHelper.serverBase() + "/parse?device=",
                    URLEncoder.encode(DownloadHelper.getDeviceId(), "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8"));
        } catch (Exception e) {
            // Any exception, including one from encoding, is logged and treated like an empty
            // reply, so the caller gets the placeholder list.
            DownloadHelper.submitLog("解析请求异常", "[解析请求异常]:[" + DownloadHelper.stackTraceOf(e) + "]");
            reply = "";
        }
        if (reply.isEmpty()) {
            return new ArrayList<>(Arrays.asList("默认解析失败占位集合", ""));
        }
        // A limit of -1 keeps trailing empty strings, so "false\n" still gives two items and an
        // empty audio url keeps its slot.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(reply.split("\n", -1)));
        // For "customMsg" the second line is the message text to show.
        if (list.get(0).equals("customMsg")) {
            MyApplication.errorMessage = list.get(1);
        } else if (list.get(0).equals("true")) {
            AppConfig.hasDecodedLink = true;
        }
        return list;
    }

    /**
     * Downloads a parse result whose description MainActivity has already taken off:
     * [flag, type, media url..., audio url]. A video saves its first media url, an atlas every one.
     */
    public static String downloadParsed(ArrayList<String> list, String desc, ProgressDialog dialog,
                                        boolean isVideo, int count, String url) {
        // A view on list, from the first media url up to but excluding the audio url; [flag, type,
        // u1, u2, audio] gives [u1, u2].
        List<String> media = list.subList(2, list.size() - 1);
        String audio = list.get(list.size() - 1);
        DownloadHelper.submitLog("开始下载", "[===开始下载===]:[第" + count + "次]:[" + url + "]:[" + desc + "]:[" + media.size() + "个]");
        // Same audio step as the ScreenActivity path: BackgroundTask's default kind, which checks "downMusic".
        if (audio.contains("http")) {
            MyApplication.workerPool.execute(new BackgroundTask(4, audio));
        }
        if (isVideo) {
            String video = media.get(0);
            int result = DownloadHelper.downloadFile(video, true, DownloadHelper.newFileName(), dialog);
            // 1 means saved. 2 and -2 go to the system downloader. Any other value is a save
            // error.
            if (result == 1) {
                return "allvideo";
            }
            if (result == 2 || result == -2) {
                // 2: too large (largeFileSizeMb holds its size in MB); -2: unstable
                MyApplication.systemDownloadUrl = video;
                MyApplication.fileTooLarge = result == 2;
                return "systemDown";
            }
            return "saveError";
        }
        int saved = 0;
        // One stamp for the whole atlas, so its images are named stamp_1, stamp_2, … in list
        // order.
        String stamp = DownloadHelper.timestampForFile();
        for (int i = 0; i < media.size(); i++) {
            if (DownloadHelper.downloadFile(media.get(i), false, stamp + "_" + (i + 1), dialog) == 1) {
                saved++;
            }
        }
        // One saved image is enough to report the atlas as saved.
        return saved > 0 ? "allphoto" : "photoSaveError";
    }

    /** Hands url to the system DownloadManager (into the public Download folder); false on any exception. */
    public static boolean submitSystemDownload(Context ctx, String url, String desc) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result is ignored because mkdirs also returns false when the folder already
            // exists.
            dir.mkdirs();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(desc);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(new File(dir, DownloadHelper.newFileName())));
            ((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            return true;
        } catch (Exception e) {
            DownloadHelper.submitLog("提交系统下载异常", "[提交系统下载异常]:[" + url + "]:[" + DownloadHelper.stackTraceOf(e) + "]");
            return false;
        }
    }

    public static ArrayList<String> toList(String[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The app's own AndroidManifest.xml, opened through the asset cookie of its apk; null on any failure. */
    public static XmlResourceParser openManifest(Context ctx) {
        try {
            AssetManager assets = ctx.getAssets();
            // addAssetPath is not public API and is reached by reflection; if it is absent or
            // blocked, the exception ends in null.
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            int cookie = (Integer) addAssetPath.invoke(assets, ctx.getApplicationInfo().sourceDir);
            // A cookie of 0 means the apk path was not added, so there is no manifest to open.
            return cookie == 0 ? null : assets.openXmlResourceParser(cookie, "AndroidManifest.xml");
        } catch (Exception e) {
            return null;
        }
    }

    /** Throws when the manifest lacks perm, or registers it with a maxSdkVersion below maxSdk. */
    public static void checkManifestPermission(Map<String, Integer> registered, String perm, int maxSdk) {
        Integer registeredMax = registered.get(perm);
        // A missing entry throws. A registered max of 28 against maxSdk 29 throws; equal values
        // pass.
        if (registeredMax == null || registeredMax < maxSdk) {
            throw new IllegalStateException("AndroidManifest.xml must declare " + perm + " up to SDK " + maxSdk);
        }
    }

    public static boolean isOreoOrLater() {
        // 26 is Android 8.0 and 29 is Android 10.
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= 29;
    }

    public static boolean isAllGranted(Context ctx, List<String> perms) {
        // Below API 23 permissions are granted at install, so there is nothing to check at
        // runtime; an empty list also counts as granted.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String perm : perms) {
            if (ctx.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
