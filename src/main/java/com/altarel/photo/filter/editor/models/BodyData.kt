/*
 * Maps one asset record from JSON onto immutable Kotlin properties, each keyed by the same name,
 * with the nested properties object parsed into PropertiesData.
 */
package com.altarel.photo.filter.editor.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields reflectively rather than through this constructor, so a key missing from
 * the JSON can leave a non-null property holding null.
 */
data class BodyData(
    @field:SerializedName("assetId")
    val assetId: String,
    @field:SerializedName("assetType")
    val assetType: String,
    @field:SerializedName("createdDate")
    val createdDate: Long,
    @field:SerializedName("folderIds")
    val folderIds: List<String>,
    @field:SerializedName("name")
    val name: String,
    @field:SerializedName("properties")
    val properties: PropertiesData,
    @field:SerializedName("size")
    val size: Int,
    @field:SerializedName("status")
    val status: String,
    @field:SerializedName("systemRefKey")
    val systemRefKey: String,
    @field:SerializedName("templateType")
    val templateType: Int,
    @field:SerializedName("thumbUrl")
    val thumbUrl: String,
    @field:SerializedName("updatedDate")
    val updatedDate: Long
)
