/*
 * Holds an asset's layout and rendering settings; unlike PropertiesData, opacity may be null,
 * socialPlatformId is an Int and hasProElements can be reassigned.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

/**
 * Keeps field names intact under shrinking, since no SerializedName annotations pin the JSON keys.
 */
@Keep
data class Properties(
    val aspect: String,
    val blendType: Double,
    val dimension: String,
    val fill: Double,
    val format: Double,
    val height: Int,
    val imageDisplayNameId: Double,
    val imageFormat: Double,
    val maintainAspect: Double,
    val opacity: String?,
    val pro: Double,
    val productId: Double,
    val productImageId: Double,
    val repeat: Double,
    val socialPlatformId: Int = -1,
    val width: Int,
    var hasProElements: Int,

    )
