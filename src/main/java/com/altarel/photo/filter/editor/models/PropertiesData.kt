/*
 * Non-null mirror of Properties, read from the properties object nested in BodyData, with every
 * JSON key pinned by SerializedName so renaming a Kotlin property does not change the wire format.
 */
package com.altarel.photo.filter.editor.models

import com.google.gson.annotations.SerializedName

/**
 * socialPlatformId is a Double here but an Int in Properties, so moving values between the two
 * needs an explicit conversion, for example 3.0 to 3.
 */
data class PropertiesData(
    @field:SerializedName("aspect")
    val aspect: String,
    @field:SerializedName("blendType")
    val blendType: Double,
    @field:SerializedName("dimension")
    val dimension: String,
    @field:SerializedName("fill")
    val fill: Double,
    @field:SerializedName("format")
    val format: Double,
    @field:SerializedName("hasProElements")
    val hasProElements: Int,
    @field:SerializedName("height")
    val height: Int,
    @field:SerializedName("imageDisplayNameId")
    val imageDisplayNameId: Double,
    @field:SerializedName("imageFormat")
    val imageFormat: Double,
    @field:SerializedName("maintainAspect")
    val maintainAspect: Double,
    @field:SerializedName("opacity")
    val opacity: String,
    @field:SerializedName("pro")
    val pro: Double,
    @field:SerializedName("productId")
    val productId: Double,
    @field:SerializedName("productImageId")
    val productImageId: Double,
    @field:SerializedName("repeat")
    val repeat: Double,
    @field:SerializedName("socialPlatformId")
    val socialPlatformId: Double,
    @field:SerializedName("width")
    val width: Int
)
