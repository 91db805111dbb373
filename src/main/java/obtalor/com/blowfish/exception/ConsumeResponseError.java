/*
 * Checked BlowFishError subtype with no fields, told apart only by type.
 */
package obtalor.com.blowfish.exception;

public class ConsumeResponseError extends BlowFishError {

    private static final long serialVersionUID = 8208194368992586450L;

}
