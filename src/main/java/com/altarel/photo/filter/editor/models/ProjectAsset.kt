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
    override fun compareTo(other: ProjectAsset): Int {
        // Sorts the newest updatedDate first; it never returns 0, so equal dates give -1 both
        // ways.
        return if (updatedDate < other.updatedDate) 1 else -1
    }
}
