/*
 * Holds a command's name, type, params and optional reassignable template data.
 */
package com.jalberix.wialon.data.repository.command

data class CommandData(
    val name: String,
    val commandType: String,
    val params: String,
    var templateData: CommandTemplateData?
)
