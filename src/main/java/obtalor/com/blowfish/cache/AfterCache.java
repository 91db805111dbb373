/*
 * Disk cache that never answers before a request: getBeforeNetwork always returns null, so stored
 * entries are only served through getAfterNetwork, at any age. Each URL is hashed by
 * CacheUtils.getKey into a file name inside the internal or external cache directory, handled by
 * DiskCacheStore.
 */
package obtalor.com.blowfish.cache;

import android.content.Context;

public class AfterCache implements ResponseCache {
    protected DiskCacheStore mDiskCacheStore;

    /**
     * Private so instances come only from the factories, which set mDiskCacheStore before any
     * cache method uses it.
     */
    private AfterCache(){}

    protected void initInternal(Context ctx) {
        mDiskCacheStore = DiskCacheStore.newInternal(ctx, null);
    }

    protected void initExternal(Context ctx) {
        mDiskCacheStore = DiskCacheStore.newExternal(ctx, null);
    }

    public static AfterCache newInternal(Context ctx) {
        AfterCache cache = new AfterCache();
        cache.initInternal(ctx);
        return cache;
    }

    public static AfterCache newExternal(Context ctx) {
        AfterCache cache = new AfterCache();
        cache.initExternal(ctx);
        return cache;
    }

    @Override
    public ResponseCacheEntry getBeforeNetwork(String url) {
        return null;
    }

    @Override
    public ResponseCacheEntry getAfterNetwork(String url) {
        return mDiskCacheStore.read(CacheUtils.getKey(url));
    }

    @Override
    public boolean put(String url, ResponseCacheEntry entry) {
        return mDiskCacheStore.write(entry, CacheUtils.getKey(url));
    }

    @Override
    public boolean remove(String url) {
        return mDiskCacheStore.remove(CacheUtils.getKey(url));
    }

    @Override
    public void clear() {
        // The store sits at the cache directory root, so this deletes that whole directory,
        // including files written by other caches.
        mDiskCacheStore.clear();
    }

    @Override
    public void setBaseDir(String baseDir) {
        throw new RuntimeException("not implemented yet");
    }
}
