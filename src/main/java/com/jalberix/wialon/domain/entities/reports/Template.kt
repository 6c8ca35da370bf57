package com.jalberix.wialon.domain.entities.reports

import app.usecase.Named

/**
 * Report template of a resource.
 */
data class Template(
    val id: Long,
    val itemType: ItemType,
    override val name: String,
    val resourceId: Long,
    val bindings: Bindings?
) : Named()
