/*
 * Response that pairs a DeleteAssetBody with a status string and extends Base.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class DeleteAssetsResponseModel(
    val body: DeleteAssetBody,
    val status: String
):Base()
