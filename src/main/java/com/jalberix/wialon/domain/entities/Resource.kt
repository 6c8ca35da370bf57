/*
 * Identifies a resource by its id alone; equality compares only that id.
 */
package com.jalberix.wialon.domain.entities

data class Resource(
    val id: Long
)
