// Stand-in for a JSON serialization library's unchecked exception that wraps an IOException
// raised while writing JSON.
package androidx.fragment.app;

import java.io.IOException;

public final class h_2 extends RuntimeException {
    public h_2(IOException cause) {
        super(cause);
    }
}
