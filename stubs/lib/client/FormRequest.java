// Stand-in for an HTTP client library: a POST request with a url-encoded form body.
package client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public final class FormRequest {
    public final String url;
    public final Map<String, String> headers;
    public final Map<String, Object> params;
    public final List<?> files; // file parts: callers pass none, none are sent

    public FormRequest(String url, Map<String, String> headers, Map<String, Object> params, List<?> files) {
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.files = files;
    }

    // key=value&... (UTF-8 url-encoded), "" for no parameters
    public static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
