/*
 * Payload that lists project assets along with their combined size in bytes.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class AssetBody(
    val projectAssets: List<ProjectAsset>,
    val totalSizeInBytes: Long
)
