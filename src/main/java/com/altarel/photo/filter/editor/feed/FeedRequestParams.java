/*
 * Carries the settings for one feed or text request, which FeedImageLoader reads into a Volley
 * request or a cache lookup. The constructor sets the defaults: GET, 240 minutes of caching,
 * caching enabled, normal priority, JSON parsing, ISO-8859-1 encoding and no forced refresh. The
 * cache-only, refresh and tag fields keep Java defaults until set.
 */
package com.altarel.photo.filter.editor.feed;

import com.android.volley.Request;
import com.android.volley.Response;

public class FeedRequestParams<T> {
    private String cacheKey;
    private int cachingTimeInMins;
    private String category;
    /**
     * The listeners are public because FeedImageLoader reads them directly, both when building
     * requests and when delivering cached results.
     */
    public Response.ErrorListener errorListener;
    private String encoding;
    private boolean forceRefresh;
    private int method;
    public String postBody;
    public Response.Listener<? super T> successListener;
    private String tag;
    private Request.Priority priority;
    private FeedRequest.PARSE_TYPE parseType;
    private boolean shouldCache;
    private boolean cacheOnly;
    private boolean toBeRefreshed;

    private String url;

    /**
     * Kept as Class<?> so deliverFromCache can compare it against String.class, which selects
     * whether to parse JSON.
     */
    private Class<?> responseClass;

    /**
     * Only the URL, response class and listeners are given here; every other setting takes the
     * default below and can be changed through the setters.
     */
    public FeedRequestParams(String url, Class<T> responseClass, Response.Listener<? super T> mListener, Response.ErrorListener mErrorListener) {
        this.method = Request.Method.GET;
        this.cachingTimeInMins = 240;
        this.shouldCache = true;
        this.priority = Request.Priority.NORMAL;
        this.parseType = FeedRequest.PARSE_TYPE.JSON;
        // Passed to the request as its response charset by requestFeed only; requestText and
        // deliverFromCache do not use it.
        this.encoding = "ISO-8859-1";
        this.forceRefresh = false;
        this.url = url;
        this.responseClass = responseClass;
        this.successListener = mListener;
        this.errorListener = mErrorListener;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public int getCachingTimeInMins() {
        return this.cachingTimeInMins;
    }

    public String getEncoding() {
        return this.encoding;
    }


    public boolean isCacheOnly() {
        return this.cacheOnly;
    }

    public Class<?> getResponseClass() {
        return this.responseClass;
    }


    public boolean isToBeRefreshed() {
        return this.toBeRefreshed;
    }

    public int getMethod() {
        return this.method;
    }

    public FeedRequest.PARSE_TYPE getParseType() {
        return this.parseType;
    }

    public Request.Priority getPriority() {
        return this.priority;
    }

    public String getTag() {
        return this.tag;
    }

    public String getCategory() {
        return this.category;
    }

    public String getPostBody() {
        return this.postBody;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isForceRefresh() {
        return this.forceRefresh;
    }

    public void setToBeRefreshed(boolean tobeRefreshed) {
        this.toBeRefreshed = tobeRefreshed;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
    public void setCachingTimeInMins(int cachingTime) {
        this.cachingTimeInMins = cachingTime;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    public void setMethod(int method) {
        this.method = method;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean getShouldCache() {
        return this.shouldCache;
    }
}
