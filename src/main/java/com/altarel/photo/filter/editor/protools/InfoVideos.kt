/*
 * Holds a serializable list of start–end ranges with an optional tag, appended to in call order.
 */
package com.altarel.photo.filter.editor.protools

import java.io.Serializable

open class InfoVideos:Serializable {
    open class InfoVideo(val start: Int, val end: Int, val tag: Int?): Serializable
    var videos: MutableList<InfoVideo>? = ArrayList()
        private set
    open fun addVideo(infoVideo: InfoVideo){
        videos?.add(infoVideo)
    }
}
