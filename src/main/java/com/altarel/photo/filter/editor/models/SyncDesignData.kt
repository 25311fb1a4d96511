/*
 * Describes a design to sync: name, asset id, metadata, template type, properties, folders and
 * thumbnail. It exposes the thumbnail URL through an override of Base's getter and nests the
 * ImageAdjustments settings.
 */
package com.altarel.photo.filter.editor.models

import com.google.gson.annotations.SerializedName

class SyncDesignData : Base() {

    @field:SerializedName("name")
    var name: String? = null

    @field:SerializedName("assetId")
    var assetId: String? = null

    @field:SerializedName("metadata")
    var metadata: DesignMetadata? = null

    /**
     * Stored as the enum's Int value, so a new design defaults to 0, STATIC.
     */
    @field:SerializedName("templateType")
    var templateType: Int = TemplateType.STATIC.value

    @field:SerializedName("properties")
    var properties: Properties? = null

    @field:SerializedName("folderIds")
    var folderIds: List<String>? = null

    @field:SerializedName("thumbAssetId")
    var thumbAssetId: String? = null

    /**
     * Kept private so reads go through the getThumbUrl override below.
     */
    @field:SerializedName("thumbUrl")
    private var thumbUrl: String? = null
    /**
     * Satisfies Base's getter with the value Gson filled or setThumbUrl stored.
     */
    override fun getThumbUrl(): String? = thumbUrl
    fun setThumbUrl(thumbUrl: String?) { this.thumbUrl = thumbUrl }

    /**
     * Only value is written to templateType; DYNAMIC maps to 1.
     */
    enum class TemplateType(val value: Int) {
        STATIC(0),
        DYNAMIC(1)
    }

    /**
     * Each adjustment is a decimal held as a string, defaulting to "0.0" when absent from the
     * JSON.
     */
    class ImageAdjustments {
        @field:SerializedName("contrast")
        var contrast: String = "0.0"

        @field:SerializedName("brightness")
        var brightness: String = "0.0"

        @field:SerializedName("red")
        var red: String = "0.0"

        @field:SerializedName("green")
        var green: String = "0.0"

        @field:SerializedName("blue")
        var blue: String = "0.0"

        @field:SerializedName("hue")
        var hue: String = "0.0"

        @field:SerializedName("saturation")
        var saturation: String = "0.0"

        @field:SerializedName("tint")
        var tint: String = "0.0"

        @field:SerializedName("temperature")
        var temperature: String = "0.0"

        @field:SerializedName("exposure")
        var exposure: String = "0.0"

        @field:SerializedName("shadow")
        var shadow: String = "0.0"

        /**
         * The property is gamma, but it is read and written under the JSON key gaama.
         */
        @field:SerializedName("gaama")
        var gamma: String = "0.0"

        @field:SerializedName("highlight")
        var highlight: String = "0.0"
    }
}
