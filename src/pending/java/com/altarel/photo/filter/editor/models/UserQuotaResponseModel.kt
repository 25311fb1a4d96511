package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep
import i5.c_2

/**
 * body is non-null and annotated, but status carries no annotation.
 */
@Keep
data class UserQuotaResponseModel(
    @field:c_2("body")
    val body: UserQuotaBody,
    val status: String
) : Base()
