/*
 * Scene layout made of ImageData items plus width and height ratios, and every field can be
 * reassigned.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep
import com.altarel.photo.filter.editor.template.models.ImageData

@Keep
data class Data(
    var hRatio: Double,
    var sceneItems: List<ImageData>,
    var wRatio: Double
)
