/*
 * Holds a cached response body with the millisecond time that the TTL caches add their lifetime
 * to.
 */
package obtalor.com.blowfish.cache;

import java.io.Serializable;

public class ResponseCacheEntry implements Serializable {

    private static final long serialVersionUID = 7998257113140850794L;
    public final byte[] mData;
    public final long mDate;

    public ResponseCacheEntry(byte[] data, long date) {
        this.mData = data;
        this.mDate = date;
    }
}
