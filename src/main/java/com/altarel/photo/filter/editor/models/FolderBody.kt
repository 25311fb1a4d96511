/*
 * Holds a list of Folder records, which sort by createdDate.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class FolderBody(
    val folders: List<Folder>
)
