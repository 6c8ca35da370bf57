package com.jalberix.wialon.domain.entities.reports

/**
 * Report template of a resource.
 */
data class Template(
    val id: Long,
    val itemType: ItemType,
    val name: String,
    val resourceId: Long,
    val bindings: Bindings?
)
