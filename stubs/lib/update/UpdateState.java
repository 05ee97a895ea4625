// Stand-in for an app-update library: its shared state (which update addresses are being checked
// or prompted right now) and its error sink.
package update;

import util.UpdateUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateState {
    public static final Map<String, Boolean> checkFlags = new ConcurrentHashMap<>();
    public static final Map<String, Boolean> promptFlags = new ConcurrentHashMap<>();

    public static void setChecking(String url, boolean checking) {
        checkFlags.put(url, checking);
    }

    // codes used: 2000 request failed, 2001 no Wi-Fi, 2002 no network, 2003 already checking, 2004 reply unreadable
    public static void onError(int code) {
        UpdateUtils.log("更新检查失败，错误码：" + code);
    }
}
