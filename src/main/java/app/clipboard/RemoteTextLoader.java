/*
 * Downloads a remote text file and stores it in a shared AppConfig field, either the About text or
 * the Free text, depending on mode. Each run decodes a Base64-encoded address, opens a connection
 * and reads the body as GBK, line by line, into the caller's buffer. It publishes the buffer's
 * contents only when every step succeeds. Any exception is caught and dropped, so a failed
 * download leaves the target field unchanged and the caller gets no signal.
 */
package app.clipboard;

import com.welverex.kuaidou.MainActivity;
import com.welverex.kuaidou.OverdueActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicInteger;

// 按 mode 下载远程文本，保存到 AppConfig.aboutText 或 AppConfig.freeText
public final class RemoteTextLoader implements Runnable {
    /**
     * Selects the source and target field. 0, 3 and 4 fill AppConfig.aboutText from one
     * address. 1, 2 and any other value fill AppConfig.freeText from another.
     */
    public final int mode;
    /**
     * Receives the downloaded lines. run never clears it, so any text already in it, or left by an
     * earlier run with the same builder, ends up at the front of the stored result.
     */
    public final StringBuilder buffer;

    public RemoteTextLoader(StringBuilder buffer, int mode) {
        this.mode = mode;
        this.buffer = buffer;
    }

    @Override
    public final void run() {
        // The six branches differ only in the address they fetch and the field they write, so a
        // change to the reading logic has to be made in each one.
        switch (mode) {
            case 0: {
                StringBuilder sb = buffer;
                AtomicInteger atomicInteger = MainActivity.downloadCounter;
                try {
                    DownloadHelper.logThreadName();
                    // The address is decoded at run time; a malformed result makes the URL
                    // constructor throw, which the catch below absorbs.
                    URL url = new URL(DownloadHelper.decodeBase64("aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9hYm91dC50eHQ="));
                    URLConnection openConnection = url.openConnection();
                    // These are blocking network calls, so run must execute on a worker thread,
                    // because Android rejects network access on the main thread.
                    openConnection.connect();
                    InputStream inputStream = openConnection.getInputStream();
                    // The body is decoded as GBK, so the server file must use that encoding or
                    // Chinese text will come out garbled.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
                    // readLine strips each line terminator, whether \n or \r\n, and the loop adds
                    // back \n. A body of "a\r\nb" therefore becomes "a\nb\n", so any non-empty
                    // body ends in a newline.
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) break;
                        sb.append(readLine);
                        sb.append("\n");
                    }
                    bufferedReader.close();
                    inputStream.close();
                    String xx = sb.toString();
                    // Set only after the whole body is read, so a failure mid-download never
                    // writes partial text here. An empty body stores an empty string, or the
                    // buffer's earlier contents.
                    AppConfig.aboutText=xx;
                } catch (Exception e) {
                    // On failure the field keeps its previous value, but the buffer may already
                    // hold the lines read before the error, so reusing it for a retry would
                    // duplicate them.
                    String errorMessage = e.toString();
                }
                return;
            }
            // Same steps as mode 0, but fetches the other address and writes AppConfig.freeText.
            case 1: {
                StringBuilder sb = buffer;
                AtomicInteger atomicInteger = MainActivity.downloadCounter;
                try {
                    DownloadHelper.logThreadName();
                    URL url = new URL(DownloadHelper.decodeBase64("aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9mcmVlLnR4dA=="));
                    URLConnection openConnection = url.openConnection();
                    openConnection.connect();
                    InputStream inputStream = openConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) break;
                        sb.append(readLine);
                        sb.append("\n");
                    }
                    bufferedReader.close();
                    inputStream.close();
                    String xx = sb.toString();
                    AppConfig.freeText=xx;
                } catch (Exception e) {
                    String errorMessage = e.toString();
                }
                return;
            }
            // Identical to mode 1, except that it does not read MainActivity.downloadCounter.
            case 2: {
                StringBuilder sb = buffer;
                try {
                    DownloadHelper.logThreadName();
                    URL url = new URL(DownloadHelper.decodeBase64("aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9mcmVlLnR4dA=="));
                    URLConnection openConnection = url.openConnection();
                    openConnection.connect();
                    InputStream inputStream = openConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) break;
                        sb.append(readLine);
                        sb.append("\n");
                    }
                    bufferedReader.close();
                    inputStream.close();
                    String xx = sb.toString();
                    AppConfig.freeText=xx;
                } catch (Exception e) {
                    String errorMessage = e.toString();
                }
                return;
            }
            // Identical to mode 0, except that it does not read MainActivity.downloadCounter.
            case 3: {
                StringBuilder sb = buffer;
                try {
                    DownloadHelper.logThreadName();
                    URL url = new URL(DownloadHelper.decodeBase64("aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9hYm91dC50eHQ="));
                    URLConnection openConnection = url.openConnection();
                    openConnection.connect();
                    InputStream inputStream = openConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) break;
                        sb.append(readLine);
                        sb.append("\n");
                    }
                    bufferedReader.close();
                    inputStream.close();
                    String xx = sb.toString();
                    AppConfig.aboutText=xx;
                } catch (Exception e) {
                    String errorMessage = e.toString();
                }
                return;
            }
            // Fetches the same text as mode 0 into AppConfig.aboutText.
            case 4: {
                StringBuilder sb = buffer;
                String str = OverdueActivity.pendingCopyText;
                try {
                    DownloadHelper.logThreadName();
                    URL url = new URL(DownloadHelper.decodeBase64("aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9hYm91dC50eHQ="));
                    URLConnection openConnection = url.openConnection();
                    openConnection.connect();
                    InputStream inputStream = openConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) break;
                        sb.append(readLine);
                        sb.append("\n");
                    }
                    bufferedReader.close();
                    inputStream.close();
                    String xx = sb.toString();
                    AppConfig.aboutText=xx;
                } catch (Exception e) {
                    String errorMessage = e.toString();
                }
                return;
            }
            // Any mode not listed above, such as 5, fetches the Free text into AppConfig.freeText
            // in the same way as mode 1.
            default: {
                StringBuilder sb = buffer;
                String str = OverdueActivity.pendingCopyText;
                try {
                    DownloadHelper.logThreadName();
                    URL url = new URL(DownloadHelper.decodeBase64("aHR0cDovLzEyNC4yMjIuMTg5LjExMy9maWxlcy9mcmVlLnR4dA=="));
                    URLConnection openConnection = url.openConnection();
                    openConnection.connect();
                    InputStream inputStream = openConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) break;
                        sb.append(readLine);
                        sb.append("\n");
                    }
                    bufferedReader.close();
                    inputStream.close();
                    String xx = sb.toString();
                    AppConfig.freeText=xx;
                } catch (Exception e) {
                    String errorMessage = e.toString();
                }
                return;
            }
        }
    }
}
