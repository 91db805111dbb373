/*
 * Callback receiving a byte count as an int.
 */
package obtalor.com.blowfish;

public interface OnProgressListener {

    public void onProgress(int bytesRead);

}
