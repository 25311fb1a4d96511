/*
 * Gives callers one shared entry point to the cached search-result sticker packs held in
 * SearchStickerStore. Reads can be synchronous. They can also go through fetchSearchStickers,
 * which runs the query on a new background thread and hands the result back on the main thread.
 * Saves are keyed by each pack's primary category id.
 */
package app.cache;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;

import java.util.ArrayList;

public class SearchStickerCacheManager {
    private static SearchStickerCacheManager instance = null;

    private SearchStickerStore storage;

    private SearchStickerCacheManager() {
        this.storage = new SearchStickerStore(BaseApplication.getInstance());
    }

    /**
     * Created lazily on the first call and given the application context, so the store is not tied
     * to any single screen.
     */
    public static SearchStickerCacheManager getInstance() {
        if (instance == null) {
            instance = new SearchStickerCacheManager();


        }

        return instance;
    }

    public void clearSearch() {

        storage.clearSearchStickers();
    }

    public ArrayList<Stickers> getSearchStickers(int downloadType) {
        return storage.getSearchStickers(downloadType);
    }

    public void fetchSearchStickers(final Response.Listener<? super StickersList> listener, final int downloadType) {
        new Thread() {
            public void run() {
                StickersList stickersList = new StickersList();
                stickersList.setStickers(getSearchStickers(downloadType));
                // Posting through a main-looper Handler makes the listener run on the UI thread
                // even though the query ran on the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {

                        listener.onResponse(stickersList);
                    }
                });
            }
        }.start();
    }


    public boolean saveSearchSticker(Stickers newStickers) {


        return storage.saveSearchSticker(newStickers, newStickers.getPrimaryCategoryId());
    }


}
