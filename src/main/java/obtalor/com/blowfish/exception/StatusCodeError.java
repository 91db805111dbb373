/*
 * Abstract error whose subclasses each supply an integer status code through getErrorCode.
 */
package obtalor.com.blowfish.exception;

public abstract class StatusCodeError extends BlowFishError {

    private static final long serialVersionUID = 1216067338945251697L;


    public abstract int getErrorCode();

}
