// Stand-in for an HTTP client library: the callback of one request (mode 0 GET, 1 POST), handing
// the reply on to the update check's callback.
package callback;

import listener.UpdateCallback;
import util.UpdateUtils;

public final class ResultCallback {
    public final UpdateCallback callback;
    public final int mode;

    public ResultCallback(UpdateCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    public void onResponse(String body) {
        callback.onSuccess(body);
    }

    public void onFailure(Exception e) {
        UpdateUtils.log((mode == 0 ? "GET" : "POST") + " 请求失败：" + e);
        callback.onError(e);
    }
}
