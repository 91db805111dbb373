/*
 * Holds the settings a request connects with: scheme, host, base URL, port, timeouts, redirect and
 * gzip flags, authenticator, cache and a list of default headers. Instances are built only through
 * static factories, each setting some fields and leaving the rest at their field defaults. Setters
 * and addHeader change the instance in place, so every holder of the same config sees the change.
 * copy() gives an instance with its own header list but shares every other referenced object with
 * the original.
 */
package obtalor.com.blowfish;

import obtalor.com.blowfish.auth.BlowfishAuthenticator;
import obtalor.com.blowfish.cache.ResponseCache;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
 * Connection settings for requests
 */
public final class NetworkConfig implements Cloneable {

    /**
     * Private, so instances come only from the static factories below or from copy().
     */
    private NetworkConfig() {
    }

    /*
     * Default Values
     */
    public static final int DEFAULT_PORT = 80;
    public static final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    public static final int DEFAULT_SOCKET_TIMEOUT = 15000;

    /*
     * Network Connection
     */
    protected Scheme mScheme;
    protected String mHost;
    protected String mBaseUrl;
    /**
     * Configs whose factory sets no port keep 80, including getHttpDefaults and getWithCache.
     */
    protected int mPort = DEFAULT_PORT;
    protected int mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    protected int mReadTimeout = DEFAULT_SOCKET_TIMEOUT;
    protected boolean mHandleRedirects;
    protected boolean mAllowCircularRedirects;
    /**
     * Only read back through getMaxRedirects here; starts at 1 and handling redirects starts
     * disabled.
     */
    protected int mMaxRedirects = 1;
    protected boolean mEnableGzipCompression = true;
    protected BlowfishAuthenticator mAuthenticator;
    /**
     * Starts true, unlike the redirect flags which start false.
     */
    protected boolean mUseAndroidAuthenticator = true;
    protected ResponseCache mCache;

    /*
     * Default header values
     */
    protected List<Header> mHeaders = new ArrayList<Header>();

    public boolean isHandleRedirects() {
        return mHandleRedirects;
    }

    public void setHandleRedirects(boolean handleRedirects) {
        this.mHandleRedirects = handleRedirects;
    }

    public void setUseAndroidAuthenticator(boolean value) {
        mUseAndroidAuthenticator = value;
    }

    public boolean isUseAndroidAuthenticator() {
        return mUseAndroidAuthenticator;
    }

    public boolean isAllowCircularRedirects() {
        return mAllowCircularRedirects;
    }

    public void setAllowCircularRedirects(boolean allowCircularRedirects) {
        this.mAllowCircularRedirects = allowCircularRedirects;
    }

    public int getMaxRedirects() {
        return mMaxRedirects;
    }

    public void setMaxRedirects(int maxRedirects) {
        this.mMaxRedirects = maxRedirects;
    }

    public boolean isEnableGzipCompression() {
        return mEnableGzipCompression;
    }

    public void setEnableGzipCompression(boolean enableGzipCompression) {
        this.mEnableGzipCompression = enableGzipCompression;
    }

    public BlowfishAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    public void setAuthenticator(BlowfishAuthenticator authenticator) {
        this.mAuthenticator = authenticator;
    }

    /**
     * Appends in order with no check by name, so adding a second header with the same name keeps
     * both.
     */
    public void addHeader(Header h) {
        mHeaders.add(h);
    }

    public void clearHeaders() {
        mHeaders.clear();
    }

    /**
     * Returns the live list itself, so adding to or clearing the result changes this config's
     * headers.
     */
    public List<Header> getHeaders() {
        return mHeaders;
    }

    public Scheme getScheme() {
        return mScheme;
    }

    public void setScheme(Scheme scheme) {
        this.mScheme = scheme;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        this.mHost = host;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.mConnectionTimeout = connectionTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.mReadTimeout = readTimeout;
    }

    public ResponseCache getCache() {
        return mCache;
    }

    public void setCache(ResponseCache cache) {
        this.mCache = cache;
    }

    /*
     * DEFAULTS
     */
    public static NetworkConfig getHttpsDefaults(String host, String baseUrl) {
        NetworkConfig c = new NetworkConfig();
        c.mScheme = Scheme.https;
        c.mHost = host;
        // The HTTPS defaults set 443 explicitly; the timeouts keep 5000 and 15000.
        c.mPort = 443;
        c.mBaseUrl = baseUrl;
        return c;
    }

    public static NetworkConfig getHttpDefaults(String host, String baseUrl) {
        NetworkConfig c = new NetworkConfig();
        c.mScheme = Scheme.http;
        c.mHost = host;
        // Port is not set here, so it stays at the field default of 80.
        c.mBaseUrl = baseUrl;
        return c;
    }

    public static NetworkConfig getDefaults(String host, String baseUrl, Scheme s) {
        // Only Scheme.http chooses the HTTP defaults; https and null both yield the HTTPS defaults
        // on port 443.
        if (s == Scheme.http)
            return getHttpDefaults(host, baseUrl);
        return getHttpsDefaults(host, baseUrl);
    }

    /*
     * HTTPS
     */
    public static NetworkConfig getHttps(String host, String baseUrl, int port) {
        NetworkConfig c = new NetworkConfig();
        c.mScheme = Scheme.https;
        c.mHost = host;
        c.mBaseUrl = baseUrl;
        c.mPort = port;
        return c;
    }

    /*
     * HTTP
     */
    public static NetworkConfig getHttp(String host, String baseUrl, int port) {
        NetworkConfig c = new NetworkConfig();
        c.mScheme = Scheme.http;
        c.mHost = host;
        c.mBaseUrl = baseUrl;
        c.mPort = port;
        return c;
    }

    /*
     * NetworkConnection with specific specs
     */
    public static NetworkConfig get(Scheme scheme, String host, String baseUrl, int port, int connectionTimeout,
                                    int readTimeout) {
        // The only factory that sets both timeouts; redirect, gzip, authenticator and cache keep
        // their defaults.
        NetworkConfig c = new NetworkConfig();
        c.mScheme = scheme;
        c.mHost = host;
        c.mBaseUrl = baseUrl;
        c.mPort = port;
        c.mConnectionTimeout = connectionTimeout;
        c.mReadTimeout = readTimeout;
        return c;
    }

    /*
     * NetworkConnection with Cache
     */
    public static NetworkConfig getWithCache(ResponseCache cache) {
        NetworkConfig c = new NetworkConfig();
        // Scheme, host and base URL stay null and the port stays 80, so these must be set before
        // the config can describe a server.
        c.setCache(cache);
        return c;
    }

    /**
     * A copy with its own header list, so headers added to it leave this config unchanged.
     */
    public NetworkConfig copy() {
        try {
            // Object.clone copies every field by value, so the authenticator, cache and the Header
            // objects themselves are shared; only the list holding the headers is replaced.
            NetworkConfig c = (NetworkConfig) super.clone();
            c.mHeaders = new ArrayList<Header>(mHeaders);
            return c;
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public static NetworkConfig fromUrl(String url) {
        try {
            URL u = new URL(url);
            String protocol = u.getProtocol();
            // Every protocol other than "https", such as "ftp", is mapped to http.
            Scheme s = "https".equals(protocol) ? Scheme.https : Scheme.http;
            String host = u.getHost();
            int p = u.getPort();
            // URL.getPort returns -1 when the URL names no port, so a URL without a port gives 0
            // here, not 80 or 443.
            if (p == -1)
                p = 0;
            // The URL's path is dropped: the base URL is null and only scheme, host and port are
            // taken.
            return get(s, host, null, p, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A malformed URL prints its stack trace and yields null, so callers must check the
        // result.
        return null;
    }

    /**
     * Lower-case constant names; fromUrl picks https by comparing against the literal protocol
     * string "https".
     */
    public enum Scheme {
        http, https
    }

    @Override
    public String toString() {
        // Includes every field, with the authenticator, cache and header list shown through their
        // own toString.
        return "NetworkConfig{" +
                "mScheme=" + mScheme +
                ", mHost='" + mHost + '\'' +
                ", mBaseUrl='" + mBaseUrl + '\'' +
                ", mPort=" + mPort +
                ", mConnectionTimeout=" + mConnectionTimeout +
                ", mReadTimeout=" + mReadTimeout +
                ", mHandleRedirects=" + mHandleRedirects +
                ", mAllowCircularRedirects=" + mAllowCircularRedirects +
                ", mMaxRedirects=" + mMaxRedirects +
                ", mEnableGzipCompression=" + mEnableGzipCompression +
                ", mAuthenticator=" + mAuthenticator +
                ", mUseAndroidAuthenticator=" + mUseAndroidAuthenticator +
                ", mCache=" + mCache +
                ", mHeaders=" + mHeaders +
                '}';
    }
}
