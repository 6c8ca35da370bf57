/*
 * Checks a command form's fields and turns their values into one result string. validate registers
 * one shared FieldCallback on each field's FieldView. Each valid report stores its value under the
 * reporting view's hash code. Once as many valid reports as there are fields have arrived, the
 * stored values are combined and passed to the listener. An invalid report resets the count and is
 * forwarded at once. isValid is a separate synchronous check. validate must run before any field
 * reports, because the callback uses resultListener with !!.
 */
package app.unit.commands

import android.view.View
import com.google.gson.JsonObject
import json.FieldView

class FormValidator(val fields: ArrayList<FormField>, private val requiredId: Int?) {
    private val fieldValues = hashMapOf<Int, String>()
    private var pendingCount = 0
    private var resultListener: ValidationListener? = null

    fun validate(resultListener: ValidationListener) {
        this.resultListener = resultListener
        val callback = FieldCallback()
        fields.forEach { it.validator?.setListener(callback) }
    }

    fun isValid(): Boolean {
        fields
            .forEach {
                // A field with no validator makes the whole form invalid; an empty field list
                // returns true.
                if (it.validator == null || !it.validator!!.isValid()) return false
            }
        return true
    }

    // Values are joined with '|' unless a non-zero requiredId is set; then they go into a JSON object keyed by unitName
    private fun buildResultString(): String {
        if (requiredId == null || requiredId == 0) {
            val result = StringBuilder()
            fields.forEachIndexed { index, formField ->
                result.append(fieldValues[formField.validator.hashCode()])
                if (index < fields.size - 1) {
                    result.append('|')
                }
            }
            return result.toString()
        } else {
            val json = JsonObject()
            fields
                .forEach { field ->
                    val unitName = field.unitName
                    val fieldValue = fieldValues[field.validator.hashCode()]
                    if (unitName != null && fieldValue != null) {
                        // A value that parses as an Int is stored as a JSON number. For example,
                        // "12" becomes 12, while "12a" stays the string "12a". Fields with no
                        // unitName or no value are skipped.
                        val intValue = fieldValue.toIntOrNull()
                        if (intValue == null) {
                            json.addProperty(unitName, fieldValue)
                        } else {
                            json.addProperty(unitName, intValue)
                        }
                    }
                }
            return json.toString()
        }

    }

    private inner class FieldCallback : FieldView.Listener {
        override fun onInvalid(value: String, view: View) {
            pendingCount = 0
            resultListener!!.onInvalid(value, view)
        }

        override fun onValid(value: String, view: View) {
            fieldValues[view.hashCode()] = value
            // This counts valid reports, not distinct fields, so a field that reports twice is
            // counted twice.
            pendingCount++
            if (pendingCount == fields.size) {
                val result: String = buildResultString()
                // The count is reset before the listener is notified, so the next validation round
                // starts from zero.
                pendingCount = 0
                resultListener!!.onValid(result)
            }
        }


    }

    interface ValidationListener {
        fun onInvalid(errorText: String, view: View?)
        fun onValid(result: String)
    }
}
