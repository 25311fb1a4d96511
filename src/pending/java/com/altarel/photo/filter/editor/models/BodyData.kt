package com.altarel.photo.filter.editor.models

import i5.c_2

/**
 * Unlike SyncDesignData, every field here is non-null and has no default, so each one must be
 * supplied.
 */
data class BodyData(
    @field:c_2("assetId")
    val assetId: String,
    @field:c_2("assetType")
    val assetType: String,
    @field:c_2("createdDate")
    val createdDate: Long,
    @field:c_2("folderIds")
    val folderIds: List<String>,
    @field:c_2("name")
    val name: String,
    @field:c_2("properties")
    val properties: PropertiesData,
    @field:c_2("size")
    val size: Int,
    @field:c_2("status")
    val status: String,
    @field:c_2("systemRefKey")
    val systemRefKey: String,
    @field:c_2("templateType")
    val templateType: Int,
    @field:c_2("thumbUrl")
    val thumbUrl: String,
    @field:c_2("updatedDate")
    val updatedDate: Long
)
