/*
 * Models one folder record whose name alone can change; @Keep keeps its field names through code
 * shrinking.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class Folder(
    val assetId: String,
    val assetType: String,
    val createdDate: Long,
    var name: String,
    val size: Int,
    val status: String,
    val systemRefKey: String,
    val templateType: Int,
    val updatedDate: Long
) : Comparable<Folder> {
    /**
     * Orders oldest first using only createdDate, so 100 sorts before 200 and equal dates compare
     * as 0 even when other fields differ.
     */
    override fun compareTo(other: Folder): Int {
        return createdDate.compareTo(other.createdDate)
    }
}
