package com.elverex;

import obtalor.com.blowfish.NetworkConfig;

public class SystemConstant {

    /**
     * Scheme of the backend, of the marker and of the district image URLs.
     */
    public static final NetworkConfig.Scheme API_SCHEME = NetworkConfig.Scheme.http;

}
