// Stand-in for a JSON serialization library: writes a value as JSON text (through org.json).
package json;

import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;

public final class JsonSerializer {
    public Writer newWriter(Writer out) {
        return out;
    }

    public void writeNull(Writer writer) throws IOException {
        writer.write("null");
        writer.flush();
    }

    public void write(Object value, Class<?> type, Writer writer) throws IOException {
        Object json = JSONObject.wrap(value);
        writer.write(json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json));
        writer.flush();
    }
}
