/*
 * Holds a folder's projectAssets as a list of Design values.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class FolderAssetBody(
    val projectAssets: List<Design>
)
