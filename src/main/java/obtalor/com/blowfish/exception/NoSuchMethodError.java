/*
 * Checked BlowFishError subtype with no fields; only its type carries meaning.
 */
package obtalor.com.blowfish.exception;

public class NoSuchMethodError extends BlowFishError {

    private static final long serialVersionUID = 236148340175178425L;

}
