/*
 * Pairs an address name with a nullable integer color, compared by value.
 */
package com.jalberix.wialon.domain.entities

data class Address(
    val name: String,
    val color: Int?
)
