/*
 * Builds request URLs for a photo and video search API under ServerConfig.baseUrl() and hands them
 * to FeedImageLoader with a response type and a caching setting. Image requests parse into
 * Categories and are cached for 240 minutes; video requests parse into Videos with caching
 * switched on. Every request asks for popular results, 100 per page, and the listeners receive the
 * parsed result or the error.
 */
package com.altarel.photo.filter.editor.managers;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.net.Uri;

import com.android.volley.Response;
import com.altarel.photo.filter.editor.lantania_video.models.Videos;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.models.Categories;

public class PixabayManager {

    /**
     * Lazily created singleton; the class holds no other state.
     */
    private static PixabayManager instance;

    public static PixabayManager getInstance(){
        if(instance == null){
            instance=new PixabayManager();
        }
        return instance;
    }

    public void fetchCategories(Response.Listener<Object> responseListener, Response.ErrorListener errorListener){
        // Fixed to the first page of trending photos.
        String url=ServerConfig.baseUrl() + "/api/?key=YOUR_PIXABAY_API_KEY&image_type=photo&order=popular&response_group=high_resolution&trending=true&page=1&per_page=100&safesearch=true";
        FeedRequestParams params=new FeedRequestParams<>(url,Categories.class,responseListener,errorListener);
        params.setCachingTimeInMins(240);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public void fetchVideos(Response.Listener<Object> responseListener, Response.ErrorListener errorListener){
        String url=ServerConfig.baseUrl() + "/api/videos/?key=YOUR_PIXABAY_VIDEO_API_KEY&order=popular&trending=true&page=1&per_page=100";
        FeedRequestParams params=new FeedRequestParams<>(url, Videos.class,responseListener,errorListener);
        params.setShouldCache(true);
        FeedImageLoader.getInstance().requestFeed(params);

    }

    public void searchImages(String text,int page,Response.Listener<Object> responseListener, Response.ErrorListener errorListener){
        // The query text is URI-encoded before substitution, so a space becomes %20 and any angle
        // brackets are escaped, which keeps the later <page> replace from touching user text.
        String url=ServerConfig.baseUrl() + "/api/?key=YOUR_PIXABAY_API_KEY&order=popular&image_type=photo&response_group=high_resolution&q=<category>&page=<page>&per_page=100&safesearch=true"
                .replace("<category>",Uri.encode(text))
                .replace("<page>",String.valueOf(page));
        FeedRequestParams params=new FeedRequestParams<>(url, Categories.class,responseListener,errorListener);
        params.setCachingTimeInMins(240);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public void searchVideos(String text,int page,Response.Listener<Object> responseListener, Response.ErrorListener errorListener){
        String url=ServerConfig.baseUrl() + "/api/videos/?key=YOUR_PIXABAY_VIDEO_API_KEY&order=popular&q=<category>&page=<page>&per_page=100"
                .replace("<category>",Uri.encode(text))
                .replace("<page>",String.valueOf(page));
        FeedRequestParams params=new FeedRequestParams<>(url, Videos.class,responseListener,errorListener);
        params.setShouldCache(true);
        FeedImageLoader.getInstance().requestFeed(params);
    }
}
