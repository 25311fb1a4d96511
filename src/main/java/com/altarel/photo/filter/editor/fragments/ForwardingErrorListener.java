/*
 * Receives the Volley error for one upload request and hands it, together with the request
 * headers, the target asset, the retry count and both original listeners, to
 * GalleryUploadFragment.callPartUploadError on the given host, so that method has everything it
 * needs to react to the failed part.
 */
package com.altarel.photo.filter.editor.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altarel.photo.filter.editor.models.PresignedUrlData;

import java.util.HashMap;

public final class ForwardingErrorListener implements Response.ErrorListener {

    public final GalleryUploadFragment host;
    public final HashMap headers;
    public final PresignedUrlData.Asset urlData;
    /**
     * Passed along unchanged, so the attempt number is fixed when this listener is built; each new
     * attempt needs a new listener.
     */
    public final int retryCount;
    public final Response.Listener successListener;
    public final Response.ErrorListener errorListener;

    public ForwardingErrorListener(GalleryUploadFragment host, HashMap headers, PresignedUrlData.Asset urlData, int retryCount, Response.Listener successListener, Response.ErrorListener errorListener) {
        this.host = host;
        this.headers = headers;
        this.urlData = urlData;
        this.retryCount = retryCount;
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // The host is passed explicitly because the static handler has no fragment instance of its
        // own.
        GalleryUploadFragment.callPartUploadError(host, this.headers, this.urlData, this.retryCount, this.successListener, this.errorListener, volleyError);
    }
}
