/*
 * Gives shared access to StickerStore for three kinds of cached data: the user's collection,
 * individual stickers and store sticker packs. Each kind has a synchronous getter and a fetch
 * method. The fetch method runs the same getter on a new background thread and delivers the list
 * to a Volley listener on the main thread. The single instance is created lazily on first use and
 * bound to the application context.
 */
package app.cache;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
import com.altarel.photo.filter.editor.view.stickers.StickersList;

import java.util.ArrayList;

import app.collection.CollectionItem;

public class StickerCacheManager {

    private static StickerCacheManager instance=null;

    private StickerStore storage;

    private StickerCacheManager() {
        this.storage = new StickerStore(BaseApplication.getInstance());
    }

    public static StickerCacheManager getInstance() {
        if (instance == null) {
            instance = new StickerCacheManager();


        }

        return instance;
    }

    /**
     * Deletes the collection row whose col_id matches the item's id.
     */
    public void removeFromCollection(CollectionItem collectionItem) {
        storage.removeCollectionItem(collectionItem);
    }

    public ArrayList<CollectionItem> getCollection() {
        return storage.getCollection();
    }

    public void fetchCollection(final Response.Listener<? super ArrayList<CollectionItem>> listener) {
        new Thread() {
            public void run() {
                final ArrayList<CollectionItem> categoryItems = getCollection();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // Delivered through a main-looper Handler, so the listener may touch views
                        // directly.
                        listener.onResponse(categoryItems);
                    }
                });
            }
        }.start();
    }

    public ArrayList<Sticker> getStickers(int categoryId) {
        return storage.getStickers(categoryId);
    }

    /**
     * categoryId is passed on as the type filter; the ordinal of UrlTypes.TYPE.all returns
     * stickers of every type.
     */
    public void fetchStickers(final Response.Listener<? super ArrayList<Sticker>> listener, final int categoryId) {
        new Thread() {
            public void run() {
                final ArrayList<Sticker> categoryItems = getStickers(categoryId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {

                        listener.onResponse(categoryItems);
                    }
                });
            }
        }.start();
    }

    public ArrayList<Stickers> getStoreStickers(int categoryId) {
        return storage.getStoreStickers(categoryId);
    }

    public void fetchStoreStickers(final Response.Listener<? super StickersList> listener, final int categoryId) {
        new Thread() {
            public void run() {
                StickersList stickersList = new StickersList();
                // The pack list is wrapped in a StickersList before delivery, which gives the
                // listener the same shape that SearchStickerCacheManager's fetch delivers.
                stickersList.setStickers(getStoreStickers(categoryId));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {

                        listener.onResponse(stickersList);
                    }
                });
            }
        }.start();
    }


    /**
     * Stores the pack under its own primary category id, updating the existing row if one with
     * that id and type is already there.
     */
    public boolean saveStickers(Stickers stickers) {


        return storage.saveStickers(stickers, stickers.getPrimaryCategoryId());
    }


}
