/*
 * Holds a command type, its optional hardware format and its input fields.
 */
package com.jalberix.wialon.remote.commands

class CommandTemplate(
    val type: String,
    val hwFormat: Int?
) {
    var props: MutableList<Field> = mutableListOf()
}
