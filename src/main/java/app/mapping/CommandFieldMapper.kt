/*
 * Copies CommandField properties positionally into FormField, so order must match its constructor.
 */
package app.mapping

import app.commands.CommandField
import app.unit.commands.FormField

/**
 * Maps [CommandField] into [FormField]
 */
fun CommandField.toFormField(): FormField {
    return FormField(label, type, title, defaultValue, validate, min, max, maxLength, required, value, id)
}
