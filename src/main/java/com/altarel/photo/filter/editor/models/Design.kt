/*
 * Describes one saved design through its IDs, name, thumbnail, properties, metadata, status,
 * template type and timestamps.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

/**
 * Only assetId, name and folderIds are mutable, and folderIds is null unless it is given.
 */
@Keep
data class Design(
    var assetId: String,
    val assetType: String,
    val createdTimestamp: Long,
    var folderIds: List<String>? = null,
    var name: String,
    val thumbUrl: String,
    val properties: Properties,
    val metadata: DesignMetadata,
    val status: String,
    val templateType: Int,
    val updatedTimestamp: Long,
    val createdDate: Long,
    val updatedDate: Long
)
