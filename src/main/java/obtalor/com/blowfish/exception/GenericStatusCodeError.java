/*
 * Status-code error whose code is fixed at construction and returned unchanged by getErrorCode, so
 * any integer can be reported.
 */
package obtalor.com.blowfish.exception;

public class GenericStatusCodeError extends StatusCodeError {

    private static final long serialVersionUID = -4280196459905803087L;

    protected final int mCode;

    public GenericStatusCodeError(int code){
        mCode = code;
    }

    @Override
    public int getErrorCode() {
        return mCode;
    }

}
