/*
 * Plain immutable holder of one stream's index, codec name, optional title and language, and
 * disposition.
 */
package com.welnorel.jni

import androidx.annotation.Keep

@Keep
class BasicStreamInfo(
    val index: Int,
    val title: String?,
    val codecName: String,
    val language: String?,
    val disposition: Int
)
