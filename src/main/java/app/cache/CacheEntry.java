package app.cache;

// 缓存条目
public class CacheEntry {
}
