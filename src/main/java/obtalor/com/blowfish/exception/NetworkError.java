/*
 * Checked BlowFishError subtype with no extra state, distinguished purely by type.
 */
package obtalor.com.blowfish.exception;

public class NetworkError extends BlowFishError {

    private static final long serialVersionUID = 8159109878755867921L;

}
