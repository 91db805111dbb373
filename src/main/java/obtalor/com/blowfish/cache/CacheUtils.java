/*
 * Turns a URL or other string into a key usable as a cache file name.
 */
package obtalor.com.blowfish.cache;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {
    public static String getKey(String val) {
        try {
            // MD5 gives a fixed 16-byte digest whatever the URL length; URL_SAFE avoids '/' and
            // '+', and encoder line breaks become '-'.
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            return Base64.encodeToString(mdEnc.digest(val.getBytes()), Base64.URL_SAFE).replace("\n",
                    "-").replace("\r", "-");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Fallback without MD5: encodes the raw string, so the key grows with the input.
        return Base64.encodeToString(val.getBytes(), Base64.URL_SAFE).replace("\n", "-").replace(
                "\r", "-");
    }
}
