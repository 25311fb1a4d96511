package com.altarel.photo.filter.editor.models;

import java.util.List;

/**
 * Response model holding a list of assets under its body.
 */
public class PresignedUrlData extends Base {
    @i5.c_2(value = "body")
    private AssetList body;

    public AssetList getBody() {
        return body;
    }

    /**
     * Inner, non-static class, so every instance is bound to an enclosing PresignedUrlData.
     */
    public class AssetList {
        @i5.c_2(value = "assets")
        public List<Asset> assets;

        /**
         * May be null when the response had no asset list.
         */
        public List<Asset> getAssets() {
            return assets;
        }
    }

    public class Asset {
        @i5.c_2(value = "parentAssetRefId")
        public String parentAssetRefId;
        @i5.c_2(value = "assetRefId")
        public String assetRefId;
        @i5.c_2(value = "systemRefKey")
        public String systemRefKey;
        @i5.c_2(value = "assetType")
        public String assetType;
        @i5.c_2(value = "name")
        public String name;
        @i5.c_2(value = "metadata")
        public AssetMetadata2 metadata;

        @i5.c_2(value = "assetId")
        public String assetId;
        @i5.c_2(value = "contentType")
        public String contentType;
        @i5.c_2(value = "size")
        public int size;
        @i5.c_2(value = "createdDate")
        public long createdDate;
        @i5.c_2(value = "updatedDate")
        public long updatedDate;
        @i5.c_2(value = "status")
        public String status;
        @i5.c_2(value = "templateType")
        public int templateType;

        public AssetMetadata2 getMetadata() {
            return metadata;
        }

        public String getAssetRefId() {
            return assetRefId;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Static, so it can be built without an enclosing response.
     */
    public static class AssetMetadata2 {
        @i5.c_2(value = "contentUrl")
        private String contentUrl;

        @i5.c_2(value = "presignedVideoUrl")
        private String presignedVideoUrl;

        /**
         * Starts false and is changed only through setSyncedToCloud.
         */
        @i5.c_2(value = "isSyncedToCloud")
        private boolean isSyncedToCloud = false;

        public String getContentUrl() {
            return contentUrl;
        }

        public String getPresignedVideoUrl() {
            return presignedVideoUrl;
        }

        public void setSyncedToCloud(boolean syncedToCloud) {
            isSyncedToCloud = syncedToCloud;
        }
    }
}
