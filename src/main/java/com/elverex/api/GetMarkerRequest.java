/*
 * Downloads a bitmap from a url using the marker configuration built from the given Context;
 * onResponse here does nothing with the bitmap.
 */
package com.elverex.api;

import android.content.Context;
import android.graphics.Bitmap;

import obtalor.com.blowfish.BitmapRequest;
import obtalor.com.blowfish.exception.ConsumeResponseError;

import com.elverex.ElverexApp;

public class GetMarkerRequest extends BitmapRequest {

    public GetMarkerRequest(String url, Context context) {
        super(url);
        setConfiguration(ElverexApp.getMarkerConfig(context));


    }

    @Override
    public void onResponse(Bitmap response, boolean isCached) throws ConsumeResponseError {

    }

}
