/*
 * Loads images from URLs into ImageViews through a single shared instance, checking an in-memory
 * bitmap cache before queuing a BitmapRequest on a lazily created synchronous queue. The setters
 * change fields read at load time or when a request answers, so they affect every load, including
 * ones already queued. Each view is tagged with its newest request, and a response reaches the
 * view only while that tag still matches, so a reused view never shows an older image. Bitmaps and
 * placeholders are posted to the view rather than set directly.
 */
package obtalor.com.blowfish.lionfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import obtalor.com.blowfish.BitmapRequest;
import obtalor.com.blowfish.BlowFishClient;
import obtalor.com.blowfish.NetworkConfig;
import obtalor.com.blowfish.Queue;
import obtalor.com.blowfish.cache.CacheUtils;
import obtalor.com.blowfish.cache.ImageCache;
import obtalor.com.blowfish.cache.ImageMemoryCache;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public class LionFish {


    protected static LionFish mInstance;
    /**
     * Static but assigned in init, which the get() null check lets run only once.
     */
    protected static BlowFishClient mClient;
    /**
     * Created on the first load that misses the memory cache, then shared by every later request.
     */
    protected static Queue mQueue;
    protected ImageMemoryCache mMemoryCache;
    protected Animation mAnimation;
    /**
     * Zero means no placeholder: the view is blanked while the download runs.
     */
    protected int mPlaceholderId = 0;
    /**
     * Zero means no fallback image on error; the listener is still notified.
     */
    protected int mFallbackId = 0;
    protected ImageListener mListener;
    /**
     * Handed to every request's setScale; 1 unless changed.
     */
    protected int mScale = 1;
    /**
     * Size set to 3Mb
     */
    protected int mMaxSizeBytes = 3 << 20;

    protected LionFish(int numImages) {
        init(numImages);
    }

    public static LionFish get() {
        return get(20);
    }

    /**
     * numImages matters only on the call that creates the instance; for example, get(5) after
     * get() still returns the instance with a 20-image cap.
     */
    public static LionFish get(int numImages) {
        if (mInstance == null) {
            mInstance = new LionFish(numImages);
        }
        return mInstance;
    }

    /**
     * A fresh memory cache, a 400 ms fade from transparent to opaque, and a new client.
     */
    protected void init(int numImages) {
        mMemoryCache = new ImageMemoryCache();
        mMemoryCache.setMaxImages(numImages);
        mAnimation = new AlphaAnimation(0, 1);
        mAnimation.setDuration(400);

        mClient = BlowFishClient.newInstance();
    }


    /**
     * Changes the cap on the existing cache; it can be called at any time.
     */
    public void setMaxNumImagesInCache(int numImages) {
        mMemoryCache.setMaxImages(numImages);
    }


    public void setPlaceholder(int drawableId) {
        mPlaceholderId = drawableId;
    }

    public void setFallback(int drawableId) {
        mFallbackId = drawableId;
    }

    public void setListener(ImageListener listener) {
        mListener = listener;
    }


    public void setScale(int sampleSize) {
        mScale = sampleSize;
    }

    public void setMaxSize(int size) {
        mMaxSizeBytes = size;
    }

    public void setAnimation(Animation anim) {
        mAnimation = anim;
    }


    /**
     * Follows up to two redirects. Only the URL's path is used as the cache key input. The URL
     * constructor throws MalformedURLException on a bad string.
     */
    public void loadImage(ImageView image, String imageUrl) throws MalformedURLException {
        NetworkConfig config = NetworkConfig.fromUrl(imageUrl);
        config.setHandleRedirects(true);
        config.setMaxRedirects(2);

        loadImage(image, config, new URL(imageUrl).getPath());

    }

    /**
     * Same as loadImage, but the configuration also gets ImageCache.newInternal(context) as its
     * cache.
     */
    public void loadImageWithDiskCache(ImageView image, String imageUrl, Context context) throws MalformedURLException {
        NetworkConfig config = NetworkConfig.fromUrl(imageUrl);
        config.setCache(ImageCache.newInternal(context));
        config.setHandleRedirects(true);
        config.setMaxRedirects(2);

        loadImage(image, config, new URL(imageUrl).getPath());

    }


    /**
     * The view is held weakly, so a pending request does not keep a discarded view alive.
     */
    public void loadImage(final ImageView image, NetworkConfig config, String imageUrl) {
        loadImage(new WeakReference<ImageView>(image), config, imageUrl);
    }

    /**
     * Expects the view to still be reachable, because image.get() is dereferenced without a check
     * on the hit path and before queuing.
     */
    protected void loadImage(final WeakReference<ImageView> image, NetworkConfig config, String imageUrl) {

        String key = CacheUtils.getKey(imageUrl);
        Bitmap bitmap = mMemoryCache.get(key);

        // On a memory hit, the tag is cleared so that any in-flight request for this view no
        // longer equals the tag and drops its result.
        if (bitmap != null) {
            image.get().setTag(null);
            setBitmap(image.get(), bitmap, false);
            return;
        }

        // Shows the placeholder with the animation, or blanks the view, on the view's thread while
        // the download runs.
        image.get().post(new Runnable() {
            @Override
            public void run() {
                if (image.get() != null) {
                    if (mPlaceholderId != 0) {
                        image.get().setImageResource(mPlaceholderId);
                        if (mAnimation != null)
                            image.get().startAnimation(mAnimation);
                    } else
                        image.get().setImageBitmap(null);
                }
            }
        });
        Log.d("LionFish", "creating request " + imageUrl);
        // mPath and mHandler are inherited from BitmapRequest's hierarchy, since LionFish declares
        // neither.
        BitmapRequest request = new BitmapRequest(imageUrl) {
            @Override
            public void onResponse(Bitmap response, boolean fromDiskCache) throws ConsumeResponseError {
                Log.d("LionFish", "on response " + mPath);
                // only update the view if it is still waiting for this request
                if (image.get() != null) {
                    // The tag must equal this exact request; a view moved to another URL, or
                    // served from memory since, keeps its newer image.
                    if (image.get().getTag() != null && image.get().getTag().equals(this))
                        setBitmap(image.get(), response, false);

                }
                // The bitmap is cached even when the view has moved on, so the next load of that
                // path is a memory hit.
                mMemoryCache.put(response, CacheUtils.getKey(mPath));
            }

            @Override
            public void onErrorResponse(String error, int code) throws ConsumeResponseError {
                // The fallback is posted through the request's handler, while the listener is
                // called directly on whichever thread delivers the error.
                if (mFallbackId != 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (image.get() != null) {
                                image.get().setImageResource(mFallbackId);
                                if (mAnimation != null) image.get().startAnimation(mAnimation);
                            }
                        }
                    });
                }
                if (mListener != null) mListener.onImageLoadError();
            }

        };
        request.setConfiguration(config);
        request.setScale(mScale);
        // The client hands an error status to onErrorResponse, and so to the fallback, only then.
        request.setParseBodyOnError(true);
        request.setResponseMaxBytesSize(mMaxSizeBytes);
        // The tag is set before queuing so that onResponse can find the match even if the request
        // answers quickly.
        image.get().setTag(request);
        // The queue is created once and reused; every load adds to it and calls start on the
        // client with it.
        if (mQueue == null) mQueue = Queue.createSyncQueue();
        mQueue.addRequest(request);
        mClient.start(mQueue);
    }


    /**
     * Both calls here pass false, so loaded bitmaps appear without the fade. onImageLoaded fires
     * after the bitmap is set, on the view's thread.
     */
    protected void setBitmap(final ImageView image, final Bitmap bitmap, final boolean cacheBitmap) {
        image.post(new Runnable() {
            @Override
            public void run() {
                image.setImageBitmap(bitmap);
                if (cacheBitmap && mAnimation != null) image.startAnimation(mAnimation);
                if (mListener != null) mListener.onImageLoaded();
            }
        });
    }

    /**
     * Success is reported on the view's thread; errors are reported on whatever thread runs
     * onErrorResponse.
     */
    public interface ImageListener {
        public void onImageLoaded();

        public void onImageLoadError();
    }
}
