// Stand-in for an HTTP client library: sends one request with HttpURLConnection on its own thread
// and hands the reply body (UTF-8) or the failure to a ResultCallback.
package client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import callback.ResultCallback;

public final class HttpExecutor {
    public final String method;
    public final String url;
    public final Map<String, String> headers;
    public final String contentType;
    public final byte[] body;

    public HttpExecutor(String method, String url, Map<String, String> headers, String contentType, byte[] body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.contentType = contentType;
        this.body = body;
    }

    public HttpExecutor(FormRequest request) {
        this("POST", request.url, request.headers, "application/x-www-form-urlencoded; charset=utf-8",
                FormRequest.encode(request.params).getBytes(StandardCharsets.UTF_8));
    }

    public HttpExecutor(JsonRequest request) {
        this("POST", request.url, request.headers,
                request.mediaType == null ? "application/json; charset=utf-8" : request.mediaType.toString(),
                request.content.getBytes(StandardCharsets.UTF_8));
    }

    // GET path (RequestBuilder.build())
    public void enqueue(ResultCallback callback) {
        execute(callback);
    }

    public void execute(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    reply = send();
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onResponse(reply);
            }
        }).start();
    }

    private String send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
