/*
 * Wraps a quota reply: the body parsed into UserQuotaBody, plus a status string.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserQuotaResponseModel(
    @field:SerializedName("body")
    val body: UserQuotaBody,
    val status: String
) : Base()
