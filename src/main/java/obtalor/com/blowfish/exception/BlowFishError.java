/*
 * Checked exception base with no state; the other error types here extend it.
 */
package obtalor.com.blowfish.exception;

public class BlowFishError extends Exception {

    private static final long serialVersionUID = -1374722491815527389L;

}
