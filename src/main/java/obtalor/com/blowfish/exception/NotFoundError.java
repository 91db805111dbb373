/*
 * Status-code error whose getErrorCode always returns 404, HttpURLConnection's not-found constant.
 */
package obtalor.com.blowfish.exception;

import java.net.HttpURLConnection;

public class NotFoundError extends StatusCodeError {

    private static final long serialVersionUID = -4074109750815822496L;

    @Override
    public int getErrorCode() {
        return HttpURLConnection.HTTP_NOT_FOUND;
    }

}
