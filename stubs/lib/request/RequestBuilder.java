// Stand-in for an HTTP client library: builds a GET request, the parameters appended as a query.
package request;

import client.FormRequest;
import client.HttpExecutor;

import java.util.Map;

public final class RequestBuilder {
    public String url;
    public Map<String, Object> params;

    public HttpExecutor build() {
        String query = FormRequest.encode(params);
        String target = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        return new HttpExecutor("GET", target, null, null, null);
    }
}
