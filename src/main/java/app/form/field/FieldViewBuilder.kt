/*
 * Wraps an existing FieldView and applies optional settings to it through chained calls, each of
 * which returns the same builder. build returns that same view. Setters skip null or empty input
 * rather than clearing a value that is already set. inputType and singleLine do nothing unless the
 * view's input view exists and is an EditText or a TextView.
 */
package app.form.field

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import json.FieldView
import validation.FieldValidator

class FieldViewBuilder(private val fieldView: FieldView) {

    fun defaultValue(value: String?): FieldViewBuilder {
        if (value != null) {
            fieldView.setDefaultValue(value)
        }
        return this
    }

    fun inputType(inputType: Int): FieldViewBuilder {
        val editText = fieldView.inputView
        if (editText != null && editText is EditText) {
            editText.inputType = inputType
        }
        return this
    }

    fun label(label: String): FieldViewBuilder {
        if (!TextUtils.isEmpty(label)) {
            fieldView.label = label
        }
        return this
    }

    fun singleLine(): FieldViewBuilder {
        val textView = fieldView.inputView
        // EditText extends TextView, so this branch also applies to edit text inputs.
        if (textView != null && textView is TextView) {
            textView.setSingleLine()
        }
        return this
    }

    fun validator(validator: FieldValidator): FieldViewBuilder {
        fieldView.addValidator(validator)
        return this
    }

    fun hint(hint: String?): FieldViewBuilder {
        if (hint != null) {
            fieldView.hint = hint
        }
        return this
    }

    fun build(): FieldView {
        return fieldView
    }
}
