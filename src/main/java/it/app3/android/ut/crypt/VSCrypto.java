/*
 * Loads the native VSC library when the class initializes and exposes its native decrypt routine.
 */
package it.app3.android.ut.crypt;

public class VSCrypto {
	
	static {
        System.loadLibrary("VSC");
    }
	
	public native byte[] decrypt(byte[] value);

}
