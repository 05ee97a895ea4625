// Stand-in for an HTTP client library: a POST request with a JSON body.
package client;

import java.util.Map;

import okhttp3.MediaType;

public final class JsonRequest {
    public final String url;
    public final Object tag;
    public final Map<String, String> headers;
    public final String content;
    public final MediaType mediaType;

    public JsonRequest(String url, Object tag, Map<String, String> headers, String content, MediaType mediaType) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.content = content;
        this.mediaType = mediaType;
    }
}
