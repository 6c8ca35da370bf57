/*
 * Holds one named parameter's string value together with its time as a Long.
 */
package com.jalberix.wialon.data.model

data class ParameterData(
    val name: String,
    val value: String,
    val time: Long
)
