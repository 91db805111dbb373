/*
 * Cache that stores nothing: both lookups return null, put and remove report false, and clear and
 * setBaseDir do nothing.
 */
package obtalor.com.blowfish.cache;

public class NoCache implements ResponseCache {
    public ResponseCacheEntry getBeforeNetwork(String url) {
        return null;
    }

    public ResponseCacheEntry getAfterNetwork(String url) {
        return null;
    }

    public boolean put(String url, ResponseCacheEntry rce) {
        return false;
    }

    public boolean remove(String url) {
        return false;
    }

    public void clear() {
    }

    public void setBaseDir(String baseDir) {
    }
}
