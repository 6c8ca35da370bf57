/*
 * Command template: a type, an optional hwFormat and a field list that starts empty.
 */
package com.jalberix.wialon.data.repository.command

class CommandTemplateData(
    val type: String,
    val hwFormat: Int?,
    val fields: MutableList<FieldData> = mutableListOf(),
)
