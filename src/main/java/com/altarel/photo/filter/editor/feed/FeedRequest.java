/*
 * Fetches a feed over Volley and turns the body into an instance of the requested class, or leaves
 * it as text. It then posts any account-status event before handing the result to the success
 * listener. Headers come from one shared map that setHeaders replaces and setHashValue writes
 * into, and the auth token is read only inside setHeaders. Callers therefore need to set the
 * token, then the headers, then the hash. The cache lifetime comes from the caching minutes when
 * caching is on, and from the server's HTTP cache headers otherwise.
 */
package com.altarel.photo.filter.editor.feed;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.models.Base;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import app.auth.DeviceLimitEvent;
import app.auth.EventBusHelper;
import app.auth.IntValue;
import network.FeedRetryPolicy;

public class FeedRequest extends Request<Object> {

    /**
     * setHeaders adopts the caller's map itself and then writes into it, so the caller's map also
     * gains the auth and hash entries.
     */
    private Map<String, String> extraHeaders = new HashMap<String, String>();

    public enum PARSE_TYPE {
        JSON, JSOUP, STRING, RSS
    }

    private Priority priority = Priority.NORMAL;

    private Response.Listener<Object> successListener;

    private Class<?> responseClass;
    private String authToken;

    /**
     * Used only when the response headers name no charset.
     */
    private String responseCharset = "ISO-8859-1";

    private String url;

    private String hashValue;
    private int cachingTimeInMins;
    private String updTime;
    private boolean toBeRefreshed;
    private String category;

    public FeedRequest(int method, String url, Class<?> responseClass,
                       Response.Listener<Object> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.url = url;
        this.responseClass = responseClass;
        this.successListener = listener;
    }

    /**
     * The account server answers a signed-in request with 5002 (the session is no longer valid),
     * 5003 (the token is past its life) or 5004 (the account is on the most devices it allows);
     * PhotoApplication.authValidityChanges and EditorBaseActivity.onDeviceLimitExceeded act on them.
     */
    @Override
    protected void deliverResponse(Object response) {
        // Replies that are not Base objects, such as plain strings, count as status 0 and raise no
        // event.
        int statusCode = response instanceof Base ? ((Base) response).getStatusCode() : 0;
        if (statusCode == 5002 || statusCode == 5003) {
            EventBusHelper.getInstance().post(new IntValue(statusCode));
        } else if (statusCode == 5004) {
            EventBusHelper.getInstance().postSticky(new DeviceLimitEvent());
        }
        // The listener runs after any event is posted, whatever the status code.
        this.successListener.onResponse(response);
    }

    public void setParseType(PARSE_TYPE type) {

    }

    public void setAuthToken( String value) {
        authToken = value;
    }

    public void setResponseCharset(final String responseCharset) {
        this.responseCharset = responseCharset;
    }

    @Override
    public String getCacheKey() {
        // Keyed on the URL alone, so requests to the same URL with different methods or headers
        // share one cache entry.
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        return extraHeaders;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new FeedRetryPolicy();
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        // Only charset and JSON syntax failures become a ParseError; any other exception thrown
        // while parsing is not caught here.
        try {
            String string = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers,
                            responseCharset));

            // An empty body skips the wrapping and goes on as an empty string.
            if (!TextUtils.isEmpty(string)) {
                string = string.trim();
                // A body that is not a JSON object is wrapped under a data key, e.g. [1,2] becomes
                // {data:[1,2]}, which relies on Gson parsing strings leniently so the unquoted key
                // is accepted.
                if (!string.startsWith("{")) {
                    string = "{" + "data:" + string + "}";
                }
            }


           // A null or String response class returns the possibly wrapped text without parsing it.
           if(responseClass != null && responseClass != String.class) {
               // Static and protected fields of the model are left out of parsing.
               Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
               Object data = gson.fromJson(string, responseClass);
               return Response.success(data, buildCacheEntry(response));
           }
           else {
               return Response.success(string, buildCacheEntry(response));
           }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    public void setHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
        // If authToken is set after this call it never reaches the headers; the header carries the
        // string resource looked up by the token, not the token itself.
        if(!TextUtils.isEmpty(authToken)) {
            this.extraHeaders.put("auth", BaseApplication.getInstance().getStringResource(authToken));
        }
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
        // Written into the current map, so a later setHeaders call replaces the map and drops this
        // header.
        this.extraHeaders.put("responseHash", hashValue);
    }

    public void setCachingTimeInMins(int cachingTimeInMins) {
        this.cachingTimeInMins = cachingTimeInMins;
    }

    public int getCachingTimeInMins() {
        return cachingTimeInMins;
    }

    public void setUpdTime(String updTime) {
        this.updTime = updTime;
    }

    public void setToBeRefreshed(boolean toBeRefreshed) {
        this.toBeRefreshed = toBeRefreshed;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setForceRefresh(boolean forceRefresh) {

    }

    public void setTag(String tag) {

    }

    public Cache.Entry buildCacheEntry(NetworkResponse response){
        // With caching on, the entry's lifetime comes from cachingTimeInMins rather than the
        // server's headers; otherwise those headers decide.
        if(shouldCache()) {
            long now = System.currentTimeMillis();

            Map<String, String> headers = response.headers;
            String dateHeader = headers.get("Date");
            // A missing Date header leaves serverDate at 0.
            long serverDate = dateHeader != null ? HttpHeaderParser.parseDateAsEpoch(dateHeader) : 0L;

            String eTag = headers.get("ETag");

            // Both TTLs come from the request's configured caching time
            final long softTtl = now + getCachingTimeInMins() * 60 * 1000;
            // E.g. a caching time of 5 gives now + 5 * 60 * 1000 = now + 300000 ms for both; a
            // time of 0 makes the entry expire at once.
            final long ttl = now + getCachingTimeInMins() * 60 * 1000;

            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = eTag;
            entry.softTtl = softTtl;
            entry.ttl = ttl;
            entry.serverDate = serverDate;
            entry.responseHeaders = headers;
            // Stamped from the local clock, not from any Last-Modified header.
            entry.lastModified = System.currentTimeMillis();
            return entry;
        }
        else
            return HttpHeaderParser.parseCacheHeaders(response);
    }

}
