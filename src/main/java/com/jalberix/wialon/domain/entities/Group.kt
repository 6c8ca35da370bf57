/*
 * Holds a group's unit ids; the command and report flags start false and can change.
 */
package com.jalberix.wialon.domain.entities

data class Group(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val unitIds: List<Long>,
    var hasCommands: Boolean = false,
    var hasReportTemplates: Boolean = false,
)
