/*
 * Pairs a Body with a status string as a Base subclass.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class MyDesignsResponseModel(
    val body: Body,
    val status: String
): Base()
