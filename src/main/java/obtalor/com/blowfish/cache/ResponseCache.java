package obtalor.com.blowfish.cache;

/**
 * Implementations return null on a miss and false when nothing was stored or removed.
 */
public interface ResponseCache {

    public ResponseCacheEntry getBeforeNetwork(String url);

    public ResponseCacheEntry getAfterNetwork(String url);

    public boolean put(String url, ResponseCacheEntry rce);

    public boolean remove(String url);

    public void clear();

    /**
     * Only used in the TimeCache. Sets the name of the cache base folder inside the cache
     * storage folder.
     * @param baseDir name of the base folder
     */
    public void setBaseDir(String baseDir);
}
