/*
 * Pairs an AssetBody with a status string as a Base subclass.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class GetAssetsResponseModel(
    val body: AssetBody,
    val status: String
): Base()
