/*
 * Extra design data that holds the scene Data, a pro value and the thumbnail asset ID.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class DesignMetadata(
    val data: Data,
    val pro: Double,
    val thumbAssetId: String
)
