package app.collection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A cut-out the user kept in the collection: an id, a display name and the image file. Stored as
 * JSON in the sticker database.
 */
public class CollectionItem implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("url")
    private String url;

    public CollectionItem(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Path of the image file.
     */
    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return url;
    }
}
