package com.altarel.photo.filter.editor.models

import i5.c_2

/**
 * Every field is nullable or has a default, so an empty instance can be built and filled in later.
 */
class SyncDesignData : Base() {

    @field:c_2("name")
    var name: String? = null

    @field:c_2("assetId")
    var assetId: String? = null

    @field:c_2("metadata")
    var metadata: DesignMetadata? = null

    /**
     * This holds the enum's Int value, not the enum, and starts as STATIC (0).
     */
    @field:c_2("templateType")
    var templateType: Int = TemplateType.STATIC.value

    @field:c_2("properties")
    var properties: Properties? = null

    @field:c_2("folderIds")
    var folderIds: List<String>? = null

    @field:c_2("thumbAssetId")
    var thumbAssetId: String? = null

    @field:c_2("thumbUrl")
    var thumbUrl: String? = null

    /**
     * value is the Int stored in templateType: STATIC is 0 and DYNAMIC is 1.
     */
    enum class TemplateType(val value: Int) {
        STATIC(0),
        DYNAMIC(1)
    }

    /**
     * Each adjustment is a String that defaults to "0.0", not a number.
     */
    class ImageAdjustments {
        @field:c_2("contrast")
        var contrast: String = "0.0"

        @field:c_2("brightness")
        var brightness: String = "0.0"

        @field:c_2("red")
        var red: String = "0.0"

        @field:c_2("green")
        var green: String = "0.0"

        @field:c_2("blue")
        var blue: String = "0.0"

        @field:c_2("hue")
        var hue: String = "0.0"

        @field:c_2("saturation")
        var saturation: String = "0.0"

        @field:c_2("tint")
        var tint: String = "0.0"

        @field:c_2("temperature")
        var temperature: String = "0.0"

        @field:c_2("exposure")
        var exposure: String = "0.0"

        @field:c_2("shadow")
        var shadow: String = "0.0"

        /**
         * The annotation key reads "gaama" while the property is gamma, so the two spellings
         * differ.
         */
        @field:c_2("gaama")
        var gamma: String = "0.0"

        @field:c_2("highlight")
        var highlight: String = "0.0"
    }
}
