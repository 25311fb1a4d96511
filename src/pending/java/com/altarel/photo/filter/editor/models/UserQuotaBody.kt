package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep
import i5.c_2

@Keep
data class UserQuotaBody(
    @field:c_2("quota")
    val quota: Long,
    @field:c_2("quotaUsed")
    val quotaUsed: Long
)
