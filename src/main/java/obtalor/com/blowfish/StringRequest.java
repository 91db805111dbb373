/*
 * Decodes the whole response body as UTF-8 into a String, leaving onResponse to subclasses; any
 * exception becomes ConsumeRawResponseError.
 */
package obtalor.com.blowfish;

import obtalor.com.blowfish.exception.ConsumeRawResponseError;

public abstract class StringRequest extends Request<String> {

	@Override
	public String parseRawResponse(byte[] rawResponse, boolean fromCache) throws ConsumeRawResponseError {
		String parsedRawResponse = null;
				
		try {
			parsedRawResponse = new String(rawResponse, "UTF-8");
		} catch (Exception e) {
			throw new ConsumeRawResponseError();
		}
		
		return parsedRawResponse;
	}
}
