/*
 * A named group with an optional icon URL and its unit ids.
 */
package com.jalberix.wialon.data.model

data class GroupData(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val unitIds: List<Long>,
)
