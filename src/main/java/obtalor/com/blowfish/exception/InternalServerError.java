/*
 * Status-code error whose getErrorCode always returns 500, HttpURLConnection's internal-error
 * constant.
 */
package obtalor.com.blowfish.exception;

import java.net.HttpURLConnection;

public class InternalServerError extends StatusCodeError {

    private static final long serialVersionUID = -4280196459905803087L;

    @Override
    public int getErrorCode() {
        return HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

}
