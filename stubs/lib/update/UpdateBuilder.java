// Stand-in for an app-update library: the builder of one update check. It holds the application
// context and fills in the defaults (HTTP service, result checker, GET without parameters).
package update;

import android.content.Context;

import checker.UpdateChecker;
import service.UpdateHttpService;

import java.util.Map;
import java.util.TreeMap;

public final class UpdateBuilder {
    private static Context applicationContext;

    public Context context;
    public UpdateHttpService httpService = new UpdateHttpService();
    public UpdateChecker checker = new UpdateChecker();
    public String updateUrl;
    public String cachePath;
    public boolean isGet = true;
    public boolean wifiOnly = false;
    public Map<String, Object> params = new TreeMap<>();

    public UpdateBuilder(Context context) {
        this.context = context;
        applicationContext = context;
    }

    // the application context of the last builder made
    public static Context appContext() {
        return applicationContext;
    }
}
