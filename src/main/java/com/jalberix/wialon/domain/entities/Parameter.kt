/*
 * Pairs a named parameter's string value with a time.
 */
package com.jalberix.wialon.domain.entities

data class Parameter(
    val name: String,
    val value: String,
    val time: Long
)
