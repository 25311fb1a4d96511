/*
 * Response that pairs the created Folder with a status string and extends Base.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class CreateFolderResponseModel(
    val body: Folder,
    val status: String
):Base()
