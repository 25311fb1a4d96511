/*
 * Pairs a FolderBody of folders with a status string as a Base subclass.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class FoldersResponseModel(
    val body: FolderBody,
    val status: String
) : Base()
