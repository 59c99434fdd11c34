/*
 * Stand-in: okhttp3.RequestTag is not part of the served OkHttp. This is a small string-keyed tag bag,
 * set with Request.Builder.tag(...) and read back from Request.tag().
 */
package okhttp3;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public final class RequestTag {
    private final Map<String, Object> tags = new ConcurrentHashMap<>();

    public Object get(String key) {
        return tags.get(key);
    }

    public RequestTag put(String key, Object value) {
        tags.put(key, value);
        return this;
    }
}
