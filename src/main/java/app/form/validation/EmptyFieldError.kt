package app.form.validation

import validation.FieldValidator

/** Fails on an empty or blank value. */
class EmptyFieldError(override val errorText: String) : FieldValidator {

    override fun isValid(value: String): Boolean = value.isNotBlank()
}
