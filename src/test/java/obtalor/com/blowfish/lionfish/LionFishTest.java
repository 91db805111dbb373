/*
 * Checks LionFish image loading into ImageViews against a small local server that counts downloads
 * of a PNG and answers 404 for a missing image. The image is loaded three times: over the network,
 * then after its memory entry is removed, then after the disk cache is cleared. The whole sequence
 * must cost a single download. A missing image must then end as the fallback drawable set on
 * LionFish. Waiting uses BlowfishTest.await, which idles the main looper where the views are
 * updated.
 */
package obtalor.com.blowfish.lionfish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import obtalor.com.blowfish.BlowfishTest;
import obtalor.com.blowfish.cache.CacheUtils;
import obtalor.com.blowfish.cache.ImageCache;
import obtalor.com.blowfish.cache.ImageMemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LionFishTest {

    @Test
    public void loadsTheImageOnceThenFromDiskAndFromMemory() throws Exception {
        final AtomicInteger downloads = new AtomicInteger();
        final byte[] png = BlowfishTest.png(3, 2);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("missing.png")) {
                // A length of 0 means a chunked body follows, so "not found" is still sent.
                exchange.sendResponseHeaders(404, 0);
                exchange.getResponseBody().write("not found".getBytes());
                exchange.close();
                return;
            }
            // Only successful image responses are counted, so the 404 requests do not affect the
            // total.
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/photo.png";
            load(activity, url);
            // Removes the memory entry under the key made from the path, so the next load is
            // expected to come from disk.
            new ImageMemoryCache().remove(CacheUtils.getKey("/img/photo.png"));
            load(activity, url); // from the disk cache
            // With the disk copy gone, the third load can avoid a download only through the memory
            // cache.
            ImageCache.newInternal(activity).clear();
            load(activity, url); // from the memory cache
            // One download across three loads shows that the second and third loads were served
            // from the caches.
            assertEquals(1, downloads.get());

            // a missing image shows the fallback
            final ImageView view = new ImageView(activity);
            activity.setContentView(view);
            // The fallback is set on the shared LionFish instance, so it stays set for any later
            // load through it.
            LionFish.get().setFallback(android.R.drawable.ic_delete);
            LionFish.get().loadImage(view, url.replace("photo", "missing"));
            // Waits until the view shows a bitmap created from exactly the fallback resource; a
            // drawable from any other resource does not end the wait.
            BlowfishTest.await(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                    && shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() == android.R.drawable.ic_delete);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Loads into a fresh view set as the content, waits for a real bitmap, and checks that it is
     * the served 3x2 image.
     */
    private static void load(Activity activity, String url) throws Exception {
        final ImageView view = new ImageView(activity);
        activity.setContentView(view);
        LionFish.get().loadImageWithDiskCache(view, url, activity);
        // the placeholder step shows a drawable without a bitmap first
        BlowfishTest.await(() -> view.getDrawable() != null && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals("3x2", bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
