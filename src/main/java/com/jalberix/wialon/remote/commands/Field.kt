package com.jalberix.wialon.remote.commands

/**
 * One input field ("props") of a command template.
 */
class Field(
    val label: String?,
    val type: String?,
    val title: String?,
    val defaultValue: String?,
    val validate: String?,
    val min: Double?,
    val max: Double?,
    val maxLength: Int?,
    val required: Boolean,
    val value: String?,
    val id: String?
)
