/*
 * Checks the output sizes of BitmapHelper's resize methods on a 200x100 bitmap and on a 400x200
 * PNG file written with ImageIO. The crop methods return exactly the requested width and height,
 * and the fit method scales to the given width while keeping the 2:1 aspect.
 */
package it.app3.android.ut.helper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelperTest {

    @Test
    public void imagesComeOutAtTheTargetSize() throws Exception {
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // ImageIO writes a real PNG file, which the path-based overload then reads back.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", file);

        assertEquals("50x50", size(BitmapHelper.resizeAndCropImage(wide, 50, 50)));
        // With the extra argument 8, the crop still comes out at exactly 50x50.
        assertEquals("50x50", size(BitmapHelper.resizeAndCropImage(wide, 50, 50, 8)));
        // Fitting 200x100 to a width of 300 keeps the 2:1 aspect, so the height is 150 and the
        // image is enlarged.
        assertEquals("300x150", size(BitmapHelper.resizeAndFitImage(wide, 300)));
        // The 2:1 source does not match the 3:2 target, so part of it is cropped to reach exactly
        // 60x40.
        assertEquals("60x40", size(BitmapHelper.resizeAndCropImage(file.getPath(), 60, 40)));
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
