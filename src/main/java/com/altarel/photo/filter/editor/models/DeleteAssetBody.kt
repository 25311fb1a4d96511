/*
 * Result body of an asset deletion, which carries only the used quota.
 */
package com.altarel.photo.filter.editor.models

import androidx.annotation.Keep

@Keep
data class DeleteAssetBody(
    val usedQuota: Long
)
