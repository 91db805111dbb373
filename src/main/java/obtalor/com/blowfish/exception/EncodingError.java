/*
 * Checked BlowFishError subtype adding no fields; only its type carries meaning.
 */
package obtalor.com.blowfish.exception;

public class EncodingError extends BlowFishError {

    private static final long serialVersionUID = 8208194368992586450L;

}
