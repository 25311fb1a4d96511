package app.layer;

import android.net.Uri;

import com.altarel.photo.filter.editor.protools.models.Crop;
import com.altarel.photo.filter.editor.util.FilterCreater;

/**
 * What a blend project stores of one layer (read and written with Gson): its id, the source image,
 * the edited image file, the blend filter, crop, opacity, visibility and placement.
 */
public class LayerData2 {
    private String layerId;
    private String uri;
    private String overlayUri;
    private String filePath;
    private FilterCreater.FilterType filterType;
    private Crop crop;
    private float opacity = 1f;
    private boolean hidden;
    private boolean locked;
    private String quad;

    public String getLayerId() {
        return layerId;
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    /** The source image, or null when none is stored. */
    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

    public Uri getOverlayUri() {
        return overlayUri == null ? null : Uri.parse(overlayUri);
    }

    public void setOverlayUri(Uri overlayUri) {
        this.overlayUri = overlayUri == null ? null : overlayUri.toString();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public FilterCreater.FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterCreater.FilterType filterType) {
        this.filterType = filterType;
    }

    public Crop getCrop() {
        return crop;
    }

    public void setCrop(Crop crop) {
        this.crop = crop;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The placement as Quadrilateral.serialize() wrote it. */
    public String getQuad() {
        return quad;
    }

    public void setQuad(String quad) {
        this.quad = quad;
    }
}
