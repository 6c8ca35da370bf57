package validation

/**
 * One check on the text value of a form field; [errorText] is shown under the field when the
 * check fails.
 */
interface FieldValidator {
    val errorText: String

    fun isValid(value: String): Boolean
}
