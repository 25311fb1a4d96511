package request;

import app.remote.ImageCache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * GET request for a text payload, such as an SVG, that ImageCache keeps in memory and on disk
 * under the URL as the caller wrote it.
 */
public class CacheableRequest extends Request<Object> {

    private final Response.Listener<Object> listener;

    public CacheableRequest(String url, Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    /**
     * The URL with its encoded spaces turned back into spaces.
     */
    @Override
    public String getCacheKey() {
        return getUrl().replace("%20", " ");
    }

    public UrlTypes.TYPE getUrlType() {
        return UrlTypes.TYPE.all;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        return Response.success(ImageCache.getInstance().saveResponse(this, response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }
}
