package app.form.validation

import validation.FieldValidator

/**
 * Fails when the value is not a number between [min] and [max] (both included). An empty value
 * passes: the empty-field check decides about it.
 */
class OutOfBoundsError(
    private val min: Double,
    private val max: Double,
    override val errorText: String
) : FieldValidator {

    override fun isValid(value: String): Boolean {
        if (value.isEmpty()) return true
        val number = value.trim().replace(',', '.').toDoubleOrNull() ?: return false
        return number in min..max
    }
}
