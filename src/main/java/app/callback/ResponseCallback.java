package app.callback;

import com.android.volley.VolleyError;

public interface ResponseCallback {
    /**
     * Success delivers a String, and failure delivers a Volley VolleyError.
     */
    void onStringResponse(String response);

    void onErrorResponse(VolleyError error);
}
