/*
 * Status-code error whose getErrorCode always returns 405, HttpURLConnection's bad-method
 * constant.
 */
package obtalor.com.blowfish.exception;

import java.net.HttpURLConnection;

public class MethodNotAllowedError extends StatusCodeError {

    private static final long serialVersionUID = 1216067338945251697L;

    @Override
    public int getErrorCode() {
        return HttpURLConnection.HTTP_BAD_METHOD;
    }

}
