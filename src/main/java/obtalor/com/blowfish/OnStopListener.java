/*
 * Single no-argument callback for signalling a stop.
 */
package obtalor.com.blowfish;

public interface OnStopListener {

    public void onStop();

}
