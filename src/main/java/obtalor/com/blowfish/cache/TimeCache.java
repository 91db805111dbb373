/*
 * Disk cache with a caller-chosen expiry, optionally kept in a named subdirectory of the internal
 * or external cache directory. Only getBeforeNetwork ever returns data, and only while the entry
 * is younger than mTimeToLiveMs; getAfterNetwork always returns null. Each factory creates the
 * instance, records the directory name, then builds its DiskCacheStore and sets the TTL.
 */
package obtalor.com.blowfish.cache;

import android.content.Context;

public class TimeCache implements ResponseCache {
    public final static int TTL_15_MIN = 1000 * 60 * 15;
    public final static int TTL_30_MIN = 1000 * 60 * 30;
    public final static int TTL_ONE_HOUR = 1000 * 60 * 60;
    public final static int TTL_ONE_DAY = 1000 * 60 * 60 * 24;
    public final static long TTL_ONE_MONTH = 1000L * 60 * 60 * 24 * 30;
    /**
     * Twelve 30-day months, 31,104,000,000 ms, computed as long because of the leading 1000L.
     */
    public final static long TTL_ONE_YEAR = 1000L * 60 * 60 * 24 * 30 * 12;

    protected DiskCacheStore mDiskCacheStore;
    protected long mTimeToLiveMs;
    protected String mBaseDirName;

    private TimeCache() {
    }

    protected void initInternal(Context ctx, long timeToLiveMs, String baseDir) {
        mDiskCacheStore = DiskCacheStore.newInternal(ctx, baseDir);
        mTimeToLiveMs = timeToLiveMs;
    }

    protected void initExternal(Context ctx, long timeToLiveMs, String baseDir) {
        mDiskCacheStore = DiskCacheStore.newExternal(ctx, baseDir);
        mTimeToLiveMs = timeToLiveMs;
    }

    /**
     * A null base directory puts files directly in the cache directory, not in a subdirectory.
     */
    public static TimeCache newOnInternalMemory(Context ctx, long timeToLiveMs) {
        return newOnInternalMemory(ctx, timeToLiveMs, null);
    }

    public static TimeCache newOnExternalMemory(Context ctx, long timeToLiveMs) {
        return newOnExternalMemory(ctx, timeToLiveMs, null);
    }

    public static TimeCache newOnInternalMemory(Context ctx, long timeToLiveMs, String baseDir) {
        TimeCache cache = new TimeCache();
        cache.setBaseDir(baseDir);
        cache.initInternal(ctx, timeToLiveMs, baseDir);
        return cache;
    }

    public static TimeCache newOnExternalMemory(Context ctx, long timeToLiveMs, String baseDir) {
        TimeCache cache = new TimeCache();
        cache.setBaseDir(baseDir);
        cache.initExternal(ctx, timeToLiveMs, baseDir);
        return cache;
    }

    @Override
    public ResponseCacheEntry getBeforeNetwork(String url) {
        ResponseCacheEntry r = mDiskCacheStore.read(CacheUtils.getKey(url));
        // Expired entries are not deleted here; they stay on disk until put overwrites them or
        // remove or clear deletes them.
        if (null != r && r.mDate + mTimeToLiveMs > System.currentTimeMillis()) {
            return r;
        }
        return null;
    }

    @Override
    public ResponseCacheEntry getAfterNetwork(String url) {
        return null;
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
        // With a base directory only that subdirectory is deleted; without one the app's whole
        // cache directory goes.
        mDiskCacheStore.clear();
    }

    @Override
    public void setBaseDir(String baseDir) {
        mBaseDirName = baseDir;
    }
}
