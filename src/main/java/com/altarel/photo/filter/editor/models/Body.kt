/*
 * Wraps a list of Design entries under a single designs field.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class Body(
    val designs: List<Design>
)
