// Stand-in for an app-update library: the listener of one update check's request (mode 0 GET,
// 1 POST); it ends the "checking" state and hands the reply to the result checker.
package listener;

import checker.UpdateChecker;
import update.UpdateRequest;
import update.UpdateState;

public final class UpdateCallback {
    public final UpdateChecker checker;
    public final String url;
    public final UpdateRequest request;
    public final int mode;

    public UpdateCallback(UpdateChecker checker, String url, UpdateRequest request, int mode) {
        this.checker = checker;
        this.url = url;
        this.request = request;
        this.mode = mode;
    }

    public void onSuccess(String body) {
        UpdateState.setChecking(url, false);
        checker.handleResult(body, request);
    }

    public void onError(Throwable e) {
        UpdateState.setChecking(url, false);
        UpdateState.onError(2000);
    }
}
