/*
 * Carries a user's total quota and the amount already used, both as Long values.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserQuotaBody(
    @field:SerializedName("quota")
    val quota: Long,
    @field:SerializedName("quotaUsed")
    val quotaUsed: Long
)
