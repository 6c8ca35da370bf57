/*
 * Describes one command form field; validator is attached after construction and FormValidator
 * checks each field through it.
 */
package app.unit.commands

import json.FieldView

class FormField(
    val key: String?,
    val value: String?,
    private val label: String?,
    val hint: String?,
    val description: String?,
    val longitude: Double?,
    val latitude: Double?,
    val intValue: Int?,
    val isRequired: Boolean,
    val type: String?,
    val unitName: String?
) {
    var validator: FieldView? = null
}
