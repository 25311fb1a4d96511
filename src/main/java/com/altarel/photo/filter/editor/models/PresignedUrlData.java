/*
 * Gson model of a response whose body holds a list of assets, each with identifiers, type, size,
 * dates, status and a metadata block carrying content and upload URLs. Callers go from getBody()
 * to getAssets() to each Asset's getMetadata() for the URLs. Any level can be null when the JSON
 * omits it, since Gson leaves missing fields at their defaults.
 */
package com.altarel.photo.filter.editor.models;

import java.util.List;

public class PresignedUrlData extends Base {
    @com.google.gson.annotations.SerializedName(value = "body")
    private AssetList body;

    public AssetList getBody() {
        return body;
    }

    public class AssetList {
        @com.google.gson.annotations.SerializedName(value = "assets")
        public List<Asset> assets;

        public List<Asset> getAssets() {
            return assets;
        }
    }

    public class Asset {
        @com.google.gson.annotations.SerializedName(value = "parentAssetRefId")
        public String parentAssetRefId;
        @com.google.gson.annotations.SerializedName(value = "assetRefId")
        public String assetRefId;
        @com.google.gson.annotations.SerializedName(value = "systemRefKey")
        public String systemRefKey;
        @com.google.gson.annotations.SerializedName(value = "assetType")
        public String assetType;
        @com.google.gson.annotations.SerializedName(value = "name")
        public String name;
        @com.google.gson.annotations.SerializedName(value = "metadata")
        public AssetMetadata2 metadata;

        @com.google.gson.annotations.SerializedName(value = "assetId")
        public String assetId;
        @com.google.gson.annotations.SerializedName(value = "contentType")
        public String contentType;
        /**
         * Parsed as an int, so its range ends at Integer.MAX_VALUE.
         */
        @com.google.gson.annotations.SerializedName(value = "size")
        public int size;
        @com.google.gson.annotations.SerializedName(value = "createdDate")
        public long createdDate;
        @com.google.gson.annotations.SerializedName(value = "updatedDate")
        public long updatedDate;
        @com.google.gson.annotations.SerializedName(value = "status")
        public String status;
        @com.google.gson.annotations.SerializedName(value = "templateType")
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

    public static class AssetMetadata2 {
        @com.google.gson.annotations.SerializedName(value = "contentUrl")
        private String contentUrl;

        @com.google.gson.annotations.SerializedName(value = "presignedVideoUrl")
        private String presignedVideoUrl;

        /**
         * Defaults to false when the JSON lacks the key. setSyncedToCloud lets the app change it
         * locally after parsing.
         */
        @com.google.gson.annotations.SerializedName(value = "isSyncedToCloud")
        private boolean isSyncedToCloud = false;

        public String getContentUrl() {
            return contentUrl;
        }

        /**
         * Returns the presignedVideoUrl value; the getter's name differs from the JSON key it
         * reads.
         */
        public String getUploadUrl() {
            return presignedVideoUrl;
        }

        public void setSyncedToCloud(boolean syncedToCloud) {
            isSyncedToCloud = syncedToCloud;
        }
    }
}
