package callbacks;

import android.graphics.Bitmap;

import com.altarel.photo.filter.editor.models.Metadata;

public interface LayerPickListener {
    void onLayerPicked(Bitmap bitmap, Metadata metadata);

    void onStickerSelected(Metadata metadata);
}
