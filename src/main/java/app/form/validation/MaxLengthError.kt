package app.form.validation

import validation.FieldValidator

/** Fails when the value is longer than [maxLength] characters. */
class MaxLengthError(private val maxLength: Int, override val errorText: String) : FieldValidator {

    override fun isValid(value: String): Boolean = value.length <= maxLength
}
