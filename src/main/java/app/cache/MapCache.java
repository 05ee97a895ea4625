/*
 * Serves lookups from its own HashMap, and on removal drops the key from both the parent cache and
 * that map.
 */
package app.cache;

import java.util.HashMap;

public final class MapCache extends BaseCache {
    public final HashMap map = new HashMap();

    @Override public CacheEntry get(Object k) {
        return (CacheEntry) map.get(k);
    }

    @Override public Object remove(Object k) {
        Object entry = super.remove(k);
        map.remove(k);
        return entry;
    }
}
