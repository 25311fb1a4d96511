/*
 * Holds an asset's content URL together with its height and width.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class AssetMetadata(
    val contentUrl: String,
    val height: Int,
    val width: Int
)
