/*
 * Describes a command by name, type, parameters, access level and optional connection type; the
 * secondary constructor creates one with a null id.
 */
package com.jalberix.wialon.data.model

data class CommandData(
    val id: Long?,
    val name: String,
    val commandType: String,
    val params: String,
    val accessLevel: Long,
    val connectionType: String?
) {
    constructor(
        name: String,
        commandType: String,
        params: String,
        accessLevel: Long,
        connectionType: String?
    ) : this(
        null,
        name,
        commandType,
        params,
        accessLevel,
        connectionType
    )
}
