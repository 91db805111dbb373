/*
 * Turns a name-to-value map into a URL-encoded query string of name=value pairs joined by '&'.
 */
package obtalor.com.blowfish;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class UrlUtils {

	private static final String PARAMETER_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";
	
	
	/**
	 * Pairs follow the map's iteration order. An empty map yields "", and a null value yields
	 * "name=". For example {q: "a b", n: "1"} gives "q=a+b&n=1", in whichever order the map yields
	 * them.
	 */
	protected static String createQuery(Map<String, String> parameters) {
		
		final StringBuilder queryBuilder = new StringBuilder();
		
		final Set<Entry<String, String>> set = parameters.entrySet();
		final Iterator<Entry<String, String>> iter = set.iterator();

		while (iter.hasNext()) {

			final Entry<String, String> param = iter.next();
			final String name = param.getKey();
			final String value = param.getValue();

			final String encodedName = encode(name, "UTF-8");
			final String encodedVal = value != null ? encode(value, "UTF-8") : "";

			if (queryBuilder.length() > 0) {
				queryBuilder.append(PARAMETER_SEPARATOR);
			}

			queryBuilder.append(encodedName).append(NAME_VALUE_SEPARATOR).append(encodedVal);
		}

		return queryBuilder.toString();
	}
	
	/**
	 * A null charset falls back to ISO-8859-1, and an unsupported charset is rethrown as
	 * IllegalArgumentException; createQuery always passes UTF-8.
	 */
	private static String encode(final String content, final String charset) {
		try {
			return URLEncoder.encode(content, charset != null ? charset : "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	

	
}
