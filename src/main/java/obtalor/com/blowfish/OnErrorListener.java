/*
 * Single callback that is handed a BlowFishError.
 */
package obtalor.com.blowfish;

import obtalor.com.blowfish.exception.BlowFishError;

public interface OnErrorListener {

    public void onError(BlowFishError error);

}
