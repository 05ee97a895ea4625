// Stand-in for an app-update library: the default update checker. It reads the update JSON
// (VersionCode, VersionName) and, when it names a newer version than the installed one, tells
// the user with a toast.
package checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateBuilder;
import update.UpdateRequest;
import update.UpdateState;
import util.UpdateUtils;

public final class UpdateChecker {
    public void handleResult(String body, UpdateRequest request) {
        final Context context = UpdateBuilder.appContext();
        int latestCode;
        String latestName;
        int installedCode;
        try {
            JSONObject json = new JSONObject(body);
            latestCode = json.getInt("VersionCode");
            latestName = json.optString("VersionName", String.valueOf(latestCode));
            installedCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            UpdateUtils.log("更新信息读取失败：" + e);
            UpdateState.onError(2004);
            return;
        }
        if (latestCode <= installedCode) {
            UpdateUtils.log("已是最新版本");
            return;
        }
        final String text = "有新版本" + latestName + "可以更新";
        UpdateUtils.log(text);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
