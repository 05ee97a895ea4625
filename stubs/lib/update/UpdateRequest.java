// Stand-in for an app-update library: one update check, taken over from its builder.
package update;

import checker.UpdateChecker;
import service.UpdateHttpService;

import java.util.Map;

public final class UpdateRequest {
    public final String updateUrl;
    public final boolean isGet;
    public final boolean wifiOnly;
    public final Map<String, Object> params;
    public final UpdateHttpService httpService;
    public final UpdateChecker checker;
    public final String cachePath;

    public UpdateRequest(UpdateBuilder builder) {
        this.updateUrl = builder.updateUrl;
        this.isGet = builder.isGet;
        this.wifiOnly = builder.wifiOnly;
        this.params = builder.params;
        this.httpService = builder.httpService;
        this.checker = builder.checker;
        this.cachePath = builder.cachePath;
    }

    @Override
    public String toString() {
        return "UpdateRequest{url=" + updateUrl + ", get=" + isGet + ", wifiOnly=" + wifiOnly + ", params=" + params
                + ", cachePath=" + cachePath + "}";
    }
}
