/*
 * Keeps one process-wide LruCache of arbitrary values keyed by String, and int keys become their
 * decimal text, so put(5, v) and get("5") share an entry. getInstance creates the holder lazily,
 * while newInstance empties the previous holder's entries and then replaces it. Build must run
 * before put, get or remove, because only Build creates the map. Values are wrapped in CacheObj so
 * that reads return them as the caller's type.
 */
package net.ku.ku.module.ts.Cache;

import android.util.LruCache;

import net.ku.ku.value.Constant;

public class TSCache {

    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

    /**
     * LruCache's default sizeOf counts each entry as 1, so this number caps the entry count. For
     * example, a 256 MB heap gives 262144 KB and a cap of 32768 entries.
     */
    private final int cacheSize = maxMemory / 8;

    private LruCache<String, CacheObj> mMemoryCache;

    private TSCache() {
    }

    private static TSCache tsCache;

    public static TSCache newInstance() {
        if (tsCache != null) {
            tsCache.clear();
        }
        tsCache = new TSCache();
        return tsCache;
    }

    public static TSCache getInstance() {
        if (tsCache == null) {
            tsCache = new TSCache();
        }
        return tsCache;
    }

    public void clear() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    public void Build() {
        mMemoryCache = new LruCache<String, CacheObj>(cacheSize);
    }

    /**
     * Returns false instead of throwing on any failure, such as a null key or Build not having run
     * yet.
     */
    public <T> boolean put(String key, T value) {
        try {
            mMemoryCache.put(key, new CacheObj(value));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public <T> boolean put(int keyID, T value) {

        return this.put(String.valueOf(keyID), value);
    }

    /**
     * Returns null for a missing key, for a stored null value and after any exception, which it
     * logs, so a caller cannot tell these cases apart. isCacheExist inherits this behaviour.
     */
    public <T> T get(String key) {
        try {
            @SuppressWarnings("unchecked")
            CacheObj<T> cacheObj = mMemoryCache.get(key);
            if (cacheObj != null) {
                return cacheObj.getObj();
            }
        } catch (Throwable e) {
            Constant.LOGGER_TS.warn("cache class cast error.", e);
        }
        return null;
    }

    public class CacheObj<T> {
        private T obj;

        CacheObj(T cacheObj) {
            this.obj = cacheObj;
        }

        public T getObj() {
            return obj;
        }
    }

    public void remove(String key) {
        mMemoryCache.remove(key);
    }


    public void remove(int keyID) {

        remove(String.valueOf(keyID));
    }

    public <T> T get(int keyID) {

        return get(String.valueOf(keyID));
    }

    public boolean isCacheExist(String key) {

        return get(key) != null;
    }

    public boolean isCacheExist(int keyID) {
        return isCacheExist(String.valueOf(keyID));
    }
}
