/*
 * Base JSON request whose constructor applies the authenticated configuration before subclass
 * constructors run.
 */
package com.elverex.api;

import obtalor.com.blowfish.JSONObjectRequest;

import com.elverex.ElverexApp;

public abstract class ElverexAuthRequest<T> extends JSONObjectRequest<T> {

    public ElverexAuthRequest() {
        setConfiguration(ElverexApp.getAuthConfig());
    }

}
