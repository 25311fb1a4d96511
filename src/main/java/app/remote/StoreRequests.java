/*
 * Builds store feed requests and maps product types to display and analytics strings. Each fetch
 * or search method fills the placeholders in a fixed endpoint template, then wraps the URL with
 * its response model class and listeners in FeedRequestParams. It sets the caching and refresh
 * flags and hands the request to the shared FeedImageLoader, which carries it out and reports to
 * the listeners. Listing endpoints page by a start offset with a fixed 20 rows, and three of them
 * add a high-resolution flag once a purchase exists. The other methods pick string resources per
 * type and build the bundled grunge backdrop pack.
 */
package app.remote;

import com.altarel.photo.filter.editor.constants.ServerConfig;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.UrlTypes.TYPE;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.models.InAppNotificationData;
import com.altarel.photo.filter.editor.models.StoreCategories;
import com.altarel.photo.filter.editor.models.StoreHomeItems;
import com.altarel.photo.filter.editor.models.StoreSearchResults;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.StickerDetailList;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;

import java.util.ArrayList;

public class StoreRequests {
    /**
     * Templates are built once from the configured base URL when the class loads; each
     * angle-bracket token is a placeholder that String.replace swaps out everywhere it occurs.
     */
    private static final String URL_FETCH_INAPP_NOTIFICATIONS = ServerConfig.baseUrl() + "/app-engagement-1.0/inapp/getInappNotificationData";
    private static final String URL_FETCH_CATEGORY = ServerConfig.baseUrl() + "/app-feeds-1.0/store/categories?carouselId=<entityId>";
    private static final String URL_FETCHDETAILS = ServerConfig.baseUrl() + "/app-feeds-1.0/store/product?productId=<productId>&start=<start>&rows=20";
    private static final String URL_FETCH_CATEGORYPRODUCTS = ServerConfig.baseUrl() + "/app-feeds-1.0/store/products?categoryId=<primaryCategoryId>&start=<start>&rows=20";
    private static final String URL_SEARCH_PRODUCTS = ServerConfig.baseUrl() + "/app-search-1.0/store/products?query=<query>&primaryCategoryId=<primaryCategoryId>&start=<start>&rows=20";
    private static final String URL_FETCH_CATEGORYPRODUCT_DETAILS = ServerConfig.baseUrl() + "/app-feeds-1.0/store/categoryProductDetails?categoryId=<categoryId>&start=<start>&rows=20";
    private static final String URL_FETCH_HOMEPAGE_ITEMS = ServerConfig.baseUrl() + "/app-feeds-1.0/store/home";
    private static final String URL_SEARCH_STORE = ServerConfig.baseUrl() + "/app-search-1.0/store/search?query=<query>";

    /**
     * productId fills the query token and is encoded with Uri.encode, while primaryCategoryId goes
     * in as given, and String.valueOf turns a null id into the text null. Results parse as
     * StickersList, with caching on and refreshCache passed through as the refresh flag.
     */
    public static void searchProducts(String productId, String primaryCategoryId, int start, Listener responseListener, ErrorListener errorListener, boolean refreshCache) {
        String query = URL_SEARCH_PRODUCTS.replace("<primaryCategoryId>", String.valueOf(primaryCategoryId)).replace("<query>", Uri.encode(productId)).replace("<start>", String.valueOf(start));
        FeedRequestParams params = new FeedRequestParams(query, StickersList.class, responseListener, errorListener);
        params.setShouldCache(true);
        params.setToBeRefreshed(refreshCache);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    public static void searchStore(String query, Listener responseListener, ErrorListener errorListener, boolean refreshCache) {
        // Encoding the whole query keeps spaces and ampersands from breaking the query string; for
        // example old film becomes old%20film.
        String url = URL_SEARCH_STORE.replace("<query>", Uri.encode(query));
        FeedRequestParams params = new FeedRequestParams(url, StoreSearchResults.class, responseListener, errorListener);
        params.setShouldCache(true);
        params.setToBeRefreshed(refreshCache);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * The only request in this class with caching turned off; refreshCache is still passed along.
     */
    public static void fetchInAppNotifications(Listener responseListener, ErrorListener errorListener, boolean refreshCache) {
        FeedRequestParams params = new FeedRequestParams(URL_FETCH_INAPP_NOTIFICATIONS, InAppNotificationData.class, responseListener, errorListener);
        params.setShouldCache(false);
        params.setToBeRefreshed(refreshCache);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * Appends the flag with a leading ampersand, which needs the url to already carry a query
     * string; each template passed here has one. Without a purchase the url comes back unchanged.
     */
    private static String addHighResParam(String url) {
        return PurchaseManager.getInstance().hasPurchased() ? url + "&res=hr" : url;
    }

    public static void fetchProductDetails(String productId, int start, Listener<Object> responseListener, ErrorListener errorListener, boolean refreshCache) {
        // With 20 rows per page, start 0, 20 and 40 ask for the first three pages; the
        // high-resolution flag goes on after the placeholders are filled, at the end of the query.
        String url = addHighResParam(URL_FETCHDETAILS.replace("<productId>", productId).replace("<start>", String.valueOf(start)));
        FeedRequestParams params = new FeedRequestParams(url, StickerDetailList.class, responseListener, errorListener);
        params.setShouldCache(true);
        params.setToBeRefreshed(refreshCache);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * Pages like fetchProductDetails but against the category product-details endpoint; for
     * example categoryId 7 with start 40 asks for the third page of 20 in that category.
     */
    public static void fetchCategoryProductDetails(int categoryId, int start, Listener<Object> responseListener, ErrorListener errorListener, boolean refreshCache) {
        String url = addHighResParam(URL_FETCH_CATEGORYPRODUCT_DETAILS.replace("<categoryId>", String.valueOf(categoryId)).replace("<start>", String.valueOf(start)));
        FeedRequestParams params = new FeedRequestParams(url, StickersList.class, responseListener, errorListener);
        params.setShouldCache(true);
        params.setToBeRefreshed(refreshCache);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * Fills the primary category and offset, then adds the high-resolution flag; it parses into
     * the same StickersList model as searchProducts and fetchCategoryProductDetails.
     */
    public static void fetchCategoryProducts(int primaryCategoryId, int start, Listener<Object> responseListener, ErrorListener errorListener, boolean refreshCache) {
        String url = addHighResParam(URL_FETCH_CATEGORYPRODUCTS.replace("<primaryCategoryId>", String.valueOf(primaryCategoryId)).replace("<start>", String.valueOf(start)));
        FeedRequestParams params = new FeedRequestParams(url, StickersList.class, responseListener, errorListener);
        params.setShouldCache(true);
        params.setToBeRefreshed(refreshCache);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * Uses the fixed home endpoint with no placeholders or paging and parses the result as
     * StoreHomeItems.
     */
    public static void fetchHomeItems(Listener responseListener, ErrorListener errorListener, boolean refreshCache) {
        FeedRequestParams params = new FeedRequestParams(URL_FETCH_HOMEPAGE_ITEMS, StoreHomeItems.class, responseListener, errorListener);
        params.setShouldCache(true);
        params.setToBeRefreshed(refreshCache);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * carouselId fills the entity-id token without encoding, and String.valueOf turns null into
     * the text null; results parse as StoreCategories.
     */
    public static void fetchCategories(String carouselId, Listener responseListener, ErrorListener errorListener, boolean refreshCache) {
        String url = URL_FETCH_CATEGORY.replace("<entityId>", String.valueOf(carouselId));
        FeedRequestParams params = new FeedRequestParams(url, StoreCategories.class, responseListener, errorListener);
        params.setShouldCache(true);
        params.setToBeRefreshed(refreshCache);
        FeedImageLoader.getInstance().requestFeed(params);
    }

    /**
     * Effect, frame, pattern and backdrop each get their own analytics string, and any other type,
     * including null, gets the stickers string.
     */
    public static String getAnalyticsCategory(Context context, TYPE productType) {
        if (productType != null) {
            if (productType == TYPE.effect) {
                return context.getResources().getString(R.string.ga_effects);
            }
            if (productType == TYPE.frame) {
                return context.getResources().getString(R.string.ga_frames);
            }
            if (productType == TYPE.pattern) {
                return context.getResources().getString(R.string.ga_pattern);
            }
            if (productType == TYPE.backdrop) {
                return context.getResources().getString(R.string.ga_backdrop);
            }
            return context.getResources().getString(R.string.ga_stickers);
        }
        return context.getResources().getString(R.string.ga_stickers);
    }

    /**
     * Matches getAnalyticsCategory except that a null type yields the others string instead of
     * stickers.
     */
    public static String getAnalyticsLabel(Context context, TYPE productType) {
        if (productType != null) {
            if (productType == TYPE.effect) {
                return context.getResources().getString(R.string.ga_effects);
            }
            if (productType == TYPE.frame) {
                return context.getResources().getString(R.string.ga_frames);
            }
            if (productType == TYPE.pattern) {
                return context.getResources().getString(R.string.ga_pattern);
            }
            if (productType == TYPE.backdrop) {
                return context.getResources().getString(R.string.ga_backdrop);
            }
            return context.getResources().getString(R.string.ga_stickers);
        }
        return context.getResources().getString(R.string.ga_others);
    }

    /**
     * Gives a display title per type and falls back to the stickers title for null and for any
     * type without its own branch, so unknown types still get a title.
     */
    public static String getCategoryTitle(Context context, TYPE productType) {
        if (productType != null) {
            if (productType == TYPE.effect) {
                return context.getResources().getString(R.string.string_creative_lightmix);
            }
            if (productType == TYPE.frame) {
                return context.getResources().getString(R.string.string_social_frames);
            }
            if (productType == TYPE.pattern) {
                return context.getResources().getString(R.string.pattern);
            }
            if (productType == TYPE.backdrop) {
                return context.getResources().getString(R.string.string_social_backdrop);
            }
            return context.getResources().getString(R.string.string_social_stickers);
        }
        return context.getResources().getString(R.string.string_social_stickers);
    }

    /**
     * Uses the same titles as getCategoryTitle but checks sticker explicitly, so a null type or
     * any type outside the five listed returns null; this lets callers tell unknown types apart.
     */
    public static String getCategoryTitleOrNull(Context context, TYPE productType) {
        if (productType != null) {
            if (productType == TYPE.effect) {
                return context.getResources().getString(R.string.string_creative_lightmix);
            }
            if (productType == TYPE.frame) {
                return context.getResources().getString(R.string.string_social_frames);
            }
            if (productType == TYPE.pattern) {
                return context.getResources().getString(R.string.pattern);
            }
            if (productType == TYPE.backdrop) {
                return context.getResources().getString(R.string.string_social_backdrop);
            }
            if (productType == TYPE.sticker) {
                return context.getResources().getString(R.string.string_social_stickers);
            }
        }
        return null;
    }

    // Only backdrops have a bundled default pack.
    public static Stickers createDefaultStickers(TYPE productType) {
        Resources resources = PhotoApplication.getInstance().getResources();
        // productType must be non-null, since a switch on a null enum throws NullPointerException.
        switch (productType) {
            case backdrop: {
                // The pack uses the first grunge thumbnail as its cover and the backdrop enum
                // ordinal as its primary category id.
                Stickers stickers = new Stickers(R.id.id_sticker_grunge, resources.getString(R.string.string_grunge), R.drawable.thumb_old_001);
                stickers.setPrimaryCategoryId(TYPE.backdrop.ordinal());
                stickers.setFilterType(FilterCreater.FilterType.BLEND_HARDLIGHT);
                stickers.setOpacity(70);
                // Its stickers come from getGrungeStickers with the same id, so the pack always
                // holds the nine grunge images.
                stickers.setStickers(getGrungeStickers(R.id.id_sticker_grunge));
                return stickers;
            }
            default:
                return null;
        }
    }

    /**
     * Returns nine bundled grunge images, each with an empty name, a full-size drawable and its
     * matching thumbnail, all tagged with entityId; any other id gives an empty list rather than
     * null.
     */
    public static ArrayList<Sticker> getGrungeStickers(int entityId) {
        ArrayList<Sticker> al = new ArrayList();
        if (entityId == R.id.id_sticker_grunge) {
            al.add(new Sticker(R.id.id_sticker_grunge, "", R.drawable.old_001, R.drawable.thumb_old_001));
            al.add(new Sticker(R.id.id_sticker_grunge, "", R.drawable.old_002, R.drawable.thumb_old_002));
            al.add(new Sticker(R.id.id_sticker_grunge, "", R.drawable.old_003, R.drawable.thumb_old_003));
            al.add(new Sticker(R.id.id_sticker_grunge, "", R.drawable.old_004, R.drawable.thumb_old_004));
            al.add(new Sticker(R.id.id_sticker_grunge, "", R.drawable.old_005, R.drawable.thumb_old_005));
            al.add(new Sticker(R.id.id_sticker_grunge, "", R.drawable.old_006, R.drawable.thumb_old_006));
            al.add(new Sticker(R.id.id_sticker_grunge, "", R.drawable.old_007, R.drawable.thumb_old_007));
            al.add(new Sticker(R.id.id_sticker_grunge, "", R.drawable.old_008, R.drawable.thumb_old_008));
            al.add(new Sticker(R.id.id_sticker_grunge, "", R.drawable.old_009, R.drawable.thumb_old_009));
        }
        return al;
    }
}
