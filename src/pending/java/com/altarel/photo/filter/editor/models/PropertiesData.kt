package com.altarel.photo.filter.editor.models

import i5.c_2

/**
 * This resembles Properties but differs: opacity is non-null, socialPlatformId is a Double with no
 * -1 default, and hasProElements is immutable.
 */
data class PropertiesData(
    @field:c_2("aspect")
    val aspect: String,
    @field:c_2("blendType")
    val blendType: Double,
    @field:c_2("dimension")
    val dimension: String,
    @field:c_2("fill")
    val fill: Double,
    @field:c_2("format")
    val format: Double,
    @field:c_2("hasProElements")
    val hasProElements: Int,
    @field:c_2("height")
    val height: Int,
    @field:c_2("imageDisplayNameId")
    val imageDisplayNameId: Double,
    @field:c_2("imageFormat")
    val imageFormat: Double,
    @field:c_2("maintainAspect")
    val maintainAspect: Double,
    @field:c_2("opacity")
    val opacity: String,
    @field:c_2("pro")
    val pro: Double,
    @field:c_2("productId")
    val productId: Double,
    @field:c_2("productImageId")
    val productImageId: Double,
    @field:c_2("repeat")
    val repeat: Double,
    @field:c_2("socialPlatformId")
    val socialPlatformId: Double,
    @field:c_2("width")
    val width: Int
)
