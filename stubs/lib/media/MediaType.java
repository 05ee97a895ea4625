// Stand-in for an HTTP client library: a content type such as "application/json; charset=utf-8".
package media;

public final class MediaType {
    public final String value;

    private MediaType(String value) {
        this.value = value;
    }

    public static MediaType parse(String value) {
        if (value == null || value.indexOf('/') <= 0) throw new IllegalArgumentException("not a media type: " + value);
        return new MediaType(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
