/*
 * Network listener that gets either a String response or a VolleyError.
 */
package app.callback;

import com.android.volley.VolleyError;

public interface ResponseCallback {
    void onResponse2(String response);

    void onErrorResponse(VolleyError error);
}
