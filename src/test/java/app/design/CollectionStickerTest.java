package app.design;

import static org.junit.Assert.assertEquals;

import app.collection.CollectionItem;

import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.google.gson.Gson;

import org.junit.Test;

/**
 * A cut-out kept in the collection, as the collection screen offers it as a sticker
 * (TemplateStoreCollectionFragment turns each item with toSticker).
 */
public class CollectionStickerTest {

    @Test
    public void collectedCutoutBecomesStickerOfItsImage() {
        // CutoutActivity names the item by the save time and keeps it as JSON (StickerStore).
        String uid = "1765789012345";
        String file = "/data/files/images/cutouts/" + uid;
        Gson gson = new Gson();
        CollectionItem stored = gson.fromJson(gson.toJson(new CollectionItem(uid, uid, file)), CollectionItem.class);

        Sticker sticker = DesignUtilsKt.toSticker(stored);

        assertEquals("345", sticker.getId());
        assertEquals(uid, sticker.getName());
        assertEquals(file, sticker.getImgUrl());
        assertEquals(file, sticker.getThumbUrl());
    }
}
