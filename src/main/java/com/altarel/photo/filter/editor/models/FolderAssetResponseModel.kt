/*
 * Pairs a FolderAssetBody with a status string as a Base subclass.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class FolderAssetResponseModel(
    val body: FolderAssetBody,
    val status: String
): Base()
