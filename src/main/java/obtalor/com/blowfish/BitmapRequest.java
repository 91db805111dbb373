package obtalor.com.blowfish;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import obtalor.com.blowfish.exception.ConsumeRawResponseError;

/**
 * Simple request for a Bitmap
 * The consumeInputStream returns by default a byte array: for mapping this to a Bitmap
 * an helper interface is given here.
 */
public abstract class BitmapRequest extends Request<Bitmap> {

    /**
     * Passed to BitmapFactory as inSampleSize. For example, 2 decodes at half the width and half
     * the height, so a quarter of the pixels; values below 1 act as 1.
     */
    protected int scale = 1;

    /**
     * Constructor with only the url path
     */
    public BitmapRequest(String aPath) {
        setPath(aPath);
    }

    /**
     * Constructor with path and a maximum size in bytes for the response
     * @param aPath
     * @param aResponseMaxBytesSize
     */
    public BitmapRequest(String aPath, int aResponseMaxBytesSize) {
        setPath(aPath);
        setResponseMaxBytesSize(aResponseMaxBytesSize);
    }

    /**
     * 
     * Set the inSampleSize parameter to BitmapFactory, default is 1, which means the bitmap is not scaled
     * 
     * @param aScale
     */
    public void setScale(int aScale) {
        this.scale = aScale;
    }

    /**
     * Receive the response as a Bitmap
     */
    @Override
    public Bitmap parseRawResponse(byte[] aData, boolean aIsResponseFromCache) throws ConsumeRawResponseError {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            // decodeByteArray returns null instead of throwing for bytes it cannot decode, so null
            // can be returned here. Only exceptions, such as null data, become
            // ConsumeRawResponseError.
            bitmap = BitmapFactory.decodeByteArray(aData, 0, aData.length, options);
        } catch (Exception e) {
            throw new ConsumeRawResponseError();
        }
        
        return bitmap;
    }

}
