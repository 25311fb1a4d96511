/*
 * Builds catalog, font, search and store-count request URLs on ServerConfig.baseUrl() and passes
 * each to the FeedImageLoader singleton as a FeedRequestParams. Each FeedRequestParams carries a
 * model class, the caller's Volley listeners, and optional refresh, caching, encoding or method
 * settings. No state is kept here, and results arrive only through the listeners. Several methods
 * fill "<…>" placeholders in a URL template with String.replace.
 */
package app.design;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.template.models.FontStoreData;
import com.altarel.photo.filter.editor.template.models.TemplateCategoryList;
import com.altarel.photo.filter.editor.template.models.TemplateDataList;
import com.altarel.photo.filter.editor.template.models.TemplateSearchSuggestionData;
import com.altarel.photo.filter.editor.template.models.TemplateTrendingSearchData;

public class TemplateFeeds {

    public static void loadProductFeed(int placementId, int start, Response.Listener listener, Response.ErrorListener errorListener, boolean toBeRefreshed) {
        // start is sent as given, next to a fixed rows=20 and placement=103, and the response
        // model is TemplateDataList.
        String url = ServerConfig.baseUrl() + "/feeds-1.0/catalog/productV2?productId=" + placementId + "&start=" + start + "&rows=20&live=Y&templateVersion=5&placement=103";
        FeedRequestParams params = new FeedRequestParams(url, TemplateDataList.class, listener, errorListener);
        // Passes the caller's refresh flag on to the loader.
        params.setToBeRefreshed(toBeRefreshed);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void loadFonts(Response.Listener listener, Response.ErrorListener errorListener) {
        // The font list uses a fixed categoryId and the FontStoreData model.
        String url = ServerConfig.baseUrl() + "/feeds-1.0/fonts/fonts?categoryId=1000";
        FeedRequestParams params = new FeedRequestParams(url, FontStoreData.class, listener, errorListener);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void loadEmptyFeed(boolean toBeRefreshed, Response.Listener listener, Response.ErrorListener errorListener) {

    }

    public static void loadProductTemplates(int categoryId, int start, Response.Listener listener, Response.ErrorListener errorListener, boolean toBeRefreshed, int placementId) {
        String url = ServerConfig.baseUrl() + "/feeds-1.0/catalog/productV2?live=Y&templateVersion=4&start=<start>&rows=20&productId=<product_id>&placement=<placement_id>";
        // categoryId fills the productId parameter. For example, categoryId 7, start 40 and
        // placementId 103 give "…start=40&rows=20&productId=7&placement=103".
        url = url.replace("<product_id>", String.valueOf(categoryId))
                .replace("<start>", String.valueOf(start))
                .replace("<placement_id>", "" + placementId);
        FeedRequestParams params = new FeedRequestParams(url, TemplateDataList.class, listener, errorListener);
        params.setToBeRefreshed(toBeRefreshed);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * Requests up to 50 entries from offset 0 as TemplateCategoryList.
     */
    public static void loadCategoryProducts(int categoryId, Response.Listener listener, Response.ErrorListener errorListener, boolean toBeRefreshed, boolean isPlacementSec) {
        String url = ServerConfig.baseUrl() + "/feeds-1.0/catalog/categoryProductDetails?categoryId=<cat_id>&res=hr&start=<start>&rows=50&live=Y&templateVersion=4";
        url = url.replace("<cat_id>", String.valueOf(categoryId))
                .replace("<start>", String.valueOf(0))
                .replace("<placement_id>", isPlacementSec ? "102" : "101");


        if (isPlacementSec) {
            // When isPlacementSec is true, the built URL is replaced entirely by a fixed
            // productListing URL with placement=102.
            url = ServerConfig.baseUrl() + "/feeds-1.0/catalog/productListing?categoryId=164&res=hr&live=Y&templateVersion=4&start=0&rows=50&placement=102";
        }

        FeedRequestParams params = new FeedRequestParams(url, TemplateCategoryList.class, listener, errorListener);
        params.setToBeRefreshed(toBeRefreshed);
        // 1440 minutes is one day.
        params.setCachingTimeInMins(1440);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void loadCategoryListing(Response.Listener listener, Response.ErrorListener errorListener) {
        // Fixed listing query for placement 101 with 50 rows.
        String url = ServerConfig.baseUrl() + "/feeds-1.0/catalog/productListing?categoryId=113&res=hr&live=Y&templateVersion=4&start=0&rows=50&placement=101"; //placement=101
        FeedRequestParams params = new FeedRequestParams(url, TemplateCategoryList.class, listener, errorListener);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void loadCategoryDetails(Response.Listener listener, Response.ErrorListener errorListener) {
        // Fixed details query with templateVersion=5 and placement=103.
        String url = ServerConfig.baseUrl() + "/feeds-1.0/catalog/categoryProductDetails?categoryId=165&res=hr&start=0&rows=50&live=Y&templateVersion=5&placement=103";
        FeedRequestParams params = new FeedRequestParams(url, TemplateCategoryList.class, listener, errorListener);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void loadCategoryProductList(Response.Listener listener, Response.ErrorListener errorListener) {
        // Fixed product listing for categoryId 165 and placement 103, with no templateVersion
        // parameter.
        String url = ServerConfig.baseUrl() + "/feeds-1.0/catalog/productListing?categoryId=165&start=0&placement=103&rows=50&res=hr&live=Y";  //categoryId=165 && placement=103
        FeedRequestParams params = new FeedRequestParams(url, TemplateCategoryList.class, listener, errorListener);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void searchTemplates(String key, int start, Response.Listener listener, Response.ErrorListener errorListener, boolean toBeRefreshed) {
        String url = ServerConfig.baseUrl() + "/search-1.0/template/search?query=<query>&start=<start>&rows=20";

        // The key is inserted without encoding, so it must already be URL-safe.
        url = url.replace("<query>", key)
                .replace("<start>", String.valueOf(start));
        FeedRequestParams params = new FeedRequestParams(url, TemplateDataList.class, listener, errorListener);
        params.setToBeRefreshed(toBeRefreshed);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void loadSearchSuggestions(String key, int start, Response.Listener listener, Response.ErrorListener errorListener, boolean toBeRefreshed) {
        String url = ServerConfig.baseUrl() + "/search-1.0/template/autoSuggest?query=<query>";
        // Uri.encode escapes the key, so "red car" is sent as "red%20car".
        url = url.replace("<query>", Uri.encode(key));
        FeedRequestParams params = new FeedRequestParams(url, TemplateSearchSuggestionData.class, listener, errorListener);
        params.setToBeRefreshed(toBeRefreshed);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void loadTrendingSearches(String key, int start, Response.Listener listener, Response.ErrorListener errorListener, boolean toBeRefreshed) {
        // Requests the TemplateTrendingSearchData model from a fixed URL.
        String url = ServerConfig.baseUrl() + "/search-1.0/template/trendingTemplateSearches";
        FeedRequestParams params = new FeedRequestParams(url, TemplateTrendingSearchData.class, listener, errorListener);
        params.setToBeRefreshed(toBeRefreshed);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void loadProduct(int categoryId, int start, Response.Listener listener, Response.ErrorListener errorListener, boolean toBeRefreshed, int placementId) {
        String url = ServerConfig.baseUrl() + "/feeds-1.0/catalog/product?live=Y&templateVersion=4&start=<start>&rows=20&productId=<product_id>";
        // Fills start and productId the same way as loadProductTemplates, on the catalog/product
        // endpoint.
        url = url.replace("<product_id>", String.valueOf(categoryId))
                .replace("<start>", String.valueOf(start))
                .replace("<placement_id>", "" + placementId);
        FeedRequestParams params = new FeedRequestParams(url, TemplateDataList.class, listener, errorListener);
        params.setToBeRefreshed(toBeRefreshed);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * Fetches any URL as a UTF-8 String.
     */
    public static void loadTextResponse(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        FeedRequestParams params = new FeedRequestParams(url, String.class, listener, errorListener);
        params.setEncoding("UTF-8");
        // 259200 minutes is 180 days.
        params.setCachingTimeInMins(259200);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * Sends one image id to a store counter endpoint, ignoring both the response and any error.
     */
    private static void postImageIdList(String url, int imageId) {
        FeedRequestParams params = new FeedRequestParams(url, String.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        params.setMethod(2);
        // Caching is off, so each update is sent rather than answered from a cached response.
        params.setShouldCache(false);
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(String.valueOf(imageId));
        jsonObject.add("imageIdList", jsonArray);
        // The body is a JSON object with one string array, so imageId 42 gives
        // {"imageIdList":["42"]}.
        String post_params = jsonObject.toString();
        FeedImageLoader.getInstance().requestText(params, post_params);
    }

    public static void updateUsageCount(int imageId) {
        String url = ServerConfig.baseUrl() + "/social-1.0/store/updateUsageCount";
        // Posts imageId to the usage counter.
        postImageIdList(url, imageId);
    }

    public static void updateViewCount(int imageId) {
        String url = ServerConfig.baseUrl() + "/social-1.0/store/updateViewCount";
        // Posts imageId to the view counter.
        postImageIdList(url, imageId);
    }

}
