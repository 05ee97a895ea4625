// Stand-in for an app-update library: its small utilities (logging, default download cache folder).
package util;

import android.content.Context;
import android.util.Log;

import java.io.File;

import update.UpdateBuilder;

public final class UpdateUtils {
    public static void log(String message) {
        Log.d("UpdateCheck", message);
    }

    public static String defaultCachePath() {
        Context context = UpdateBuilder.appContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        return new File(dir, "update").getPath();
    }
}
