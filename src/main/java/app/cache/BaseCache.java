package app.cache;

public abstract class BaseCache {
    public abstract CacheEntry get(Object key);

    // 返回被移除的条目
    public Object remove(Object key) {
        // Returns the entry but leaves it stored; a cache that really deletes must override this.
        return get(key);
    }
}
