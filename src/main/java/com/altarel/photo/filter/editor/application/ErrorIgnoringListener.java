/*
 * A Volley error listener that takes the application but keeps no reference to it and does nothing
 * on any error.
 */
package com.altarel.photo.filter.editor.application;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorIgnoringListener implements Response.ErrorListener {
    ErrorIgnoringListener(PhotoApplication app) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
