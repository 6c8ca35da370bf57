/*
 * Flags an entry as group or not; each instance gets a fresh, empty unitsIds list by default.
 */
package com.jalberix.wialon.domain.entities

class Item(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val isGroup: Boolean,
    val unitsIds: MutableList<Long> = ArrayList()
)
