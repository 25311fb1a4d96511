/*
 * Describes one project asset with its thumbnail URL, AssetMetadata and timestamps, and sorts by
 * updatedDate rather than by createdDate as Folder does.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class ProjectAsset(
    val assetId: String,
    val assetType: String,
    val createdDate: Long,
    val thumbUrl: String,
    val metadata: AssetMetadata,
    val name: String,
    val size: Int,
    val status: String,
    val systemRefKey: String,
    val templateType: Int,
    val updatedDate: Long
) :Comparable<ProjectAsset>{
    /**
     * The receiver and argument are swapped, so sorting assets with updatedDate 5 and 9 puts 9
     * first.
     */
    override fun compareTo(other: ProjectAsset): Int {
        // Sorts the newest updatedDate first; equal dates compare as 0.
        return other.updatedDate.compareTo(updatedDate)
    }
}
