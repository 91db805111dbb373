/*
 * Disk cache with an expiry time: getBeforeNetwork returns a stored entry only while it is younger
 * than mTimeToLiveMs, whereas getAfterNetwork returns it at any age. Keys come from
 * CacheUtils.getKey and files sit directly in the internal or external cache directory through
 * DiskCacheStore. Factories without a TTL argument keep the one-hour default.
 */
package obtalor.com.blowfish.cache;

import android.content.Context;

public class ImageCache implements ResponseCache {
    public final static int TTL_ONE_HOUR = 1000 * 60 * 60;
    public final static int TTL_ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * 30 days is 2,592,000,000 ms, past the int maximum of 2,147,483,647, so the 1000L makes the
     * product long.
     */
    public final static long TTL_ONE_MONTH = 1000L * 60 * 60 * 24 * 30;

    protected DiskCacheStore mDiskCacheStore;
    protected long mTimeToLiveMs = TTL_ONE_HOUR;

    private ImageCache(){}

    protected void initInternal(Context ctx) {
        mDiskCacheStore = DiskCacheStore.newInternal(ctx, null);
    }

    protected void initExternal(Context ctx) {
        mDiskCacheStore = DiskCacheStore.newExternal(ctx, null);
    }

    public static ImageCache newInternal(Context ctx, long timeToLiveMs) {
        ImageCache cache = new ImageCache();
        cache.initInternal(ctx);
        cache.mTimeToLiveMs = timeToLiveMs;
        return cache;
    }

    public static ImageCache newExternal(Context ctx, long timeToLiveMs) {
        ImageCache cache = new ImageCache();
        cache.initExternal(ctx);
        cache.mTimeToLiveMs = timeToLiveMs;
        return cache;
    }

    public static ImageCache newInternal(Context ctx) {
        ImageCache cache = new ImageCache();
        cache.initInternal(ctx);
        return cache;
    }

    public static ImageCache newExternal(Context ctx) {
        ImageCache cache = new ImageCache();
        cache.initExternal(ctx);
        return cache;
    }

    @Override
    public ResponseCacheEntry getBeforeNetwork(String url) {
        ResponseCacheEntry r = mDiskCacheStore.read(CacheUtils.getKey(url));
        // Fresh while mDate plus the TTL is later than now: saved at 1,000,000 with the one-hour
        // TTL of 3,600,000, it is served until the clock reaches 4,600,000.
        if (null != r && r.mDate + mTimeToLiveMs > System.currentTimeMillis()) {
            return r;
        }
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
        mDiskCacheStore.clear();
    }

    @Override
    public void setBaseDir(String baseDir) {
        throw new RuntimeException("not implemented yet");
    }
}
