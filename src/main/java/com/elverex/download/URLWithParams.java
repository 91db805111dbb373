/*
 * Builds a request URL under the fixed Upload base. The constructor prefixes scheme and host to a
 * path, the add overloads collect query parameters, and create() joins them after a '?'. format()
 * drains the map as it writes, so a builder yields its parameters once.
 */
package com.elverex.download;

import com.elverex.SystemConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class URLWithParams {
	
	private static final String PARAMETER_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * HashMap: a repeated key keeps its last value, and query order need not follow the order of
     * the add calls.
     */
    protected Map<String, String> params = new HashMap<String, String>();
    protected String mUrl;

    public URLWithParams(String url) {	 
    	mUrl = SystemConstant.API_SCHEME+"://server.vendor.example/Upload"+url;
    }
    
    public URLWithParams add(String key, String value) {
        // Null or empty strings are dropped entirely, while the other overloads always store their
        // value.
        if (value != null && !"".equals(value)) {
            params.put(key, value);
        }
        return this;
    }

    public URLWithParams add(String key, int value) {
        params.put(key, Integer.toString(value));
        return this;
    }
    
    public URLWithParams add(String key, double value) {
        params.put(key, Double.toString(value));
        return this;
    }

    public URLWithParams add(String key, float value) {
        params.put(key, Float.toString(value));
        return this;
    }
    
    public URLWithParams add(String key, boolean value) {
        params.put(key, Boolean.toString(value));
        return this;
    }
    
    public String create() {
    	// The '?' is appended even when there are no parameters.
    	return mUrl + "?" + format();
    }
    
    public String format() {
        StringBuilder result = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
        	Map.Entry<String, String> entry = iter.next();
        	String encodedName = encode(entry.getKey());
            String value = entry.getValue();
            String encodedValue = value != null ? encode(value) : "";
            if (result.length() > 0) {
                result.append(PARAMETER_SEPARATOR);
            }
            result.append(encodedName).append(NAME_VALUE_SEPARATOR).append(encodedValue);
            // Removing each written entry empties params, so a second create() returns only the
            // base and '?'.
            iter.remove();
        }
        return result.toString();
    }
    
    private String encode(String content) {
        try {
            // URLEncoder turns a space into '+', so add("q", "a b") gives q=a+b. Every Java
            // platform must support ISO-8859-1, so the catch is not reached in practice.
            return URLEncoder.encode(content, "ISO-8859-1");
        } catch (UnsupportedEncodingException problem) {
            throw new IllegalArgumentException(problem);
        }
    }

}
