/*
 * Keeps decoded bitmaps in memory by URL, with a cap on how many are held. The map is static, so
 * every instance shares the same entries, while each instance applies its own mMaxImages limit on
 * its own puts.
 */
package obtalor.com.blowfish.cache;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ImageMemoryCache {
    public static final int DEFAULT_MAX_IMAGES = 30;
    protected static Map<String, Bitmap> data = new HashMap<>();

    protected int mMaxImages = DEFAULT_MAX_IMAGES;

    public ImageMemoryCache() {
    }

    public ImageMemoryCache(int maxImages) {
        mMaxImages = maxImages;
    }

    public void setMaxImages(int maxImages) {
        mMaxImages = maxImages;
    }


    public boolean put(Bitmap image, String url) {
        try {
            if (data.containsKey(url)) {
                data.remove(url);
            }
            data.put(url, image);
            if (data.size() > mMaxImages) {
                Log.d("IMAGE", "max images reached");
                // Evicts whichever key the HashMap iterates first, which follows hash order rather
                // than insertion or access order, so the image just added can be the one dropped;
                // one entry goes per put.
                data.remove(data.keySet().toArray()[0]);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Bitmap get(String url) {
        try {
            if (data.containsKey(url)) {
                return data.get(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean remove(String url) {
        if (data.containsKey(url)) {
            data.remove(url);
            return true;
        }
        return false;
    }
}
