package json

import android.content.Context
import android.view.View
import android.widget.CheckBox

/** A yes/no field: its value is "1" when checked and "0" when not. */
class CheckboxFieldView(context: Context) : FieldView(context) {

    private val checkBox = CheckBox(context)

    override val inputView: View
        get() = checkBox

    override val value: String
        get() = if (checkBox.isChecked) CHECKED else UNCHECKED

    init {
        addInputView(checkBox)
        checkBox.setOnCheckedChangeListener { _, _ -> clearError() }
    }

    /** "1" or "true" (any case) checks the box. */
    override fun setDefaultValue(value: String) {
        checkBox.isChecked = value == CHECKED || value.equals("true", ignoreCase = true)
    }

    private companion object {
        const val CHECKED = "1"
        const val UNCHECKED = "0"
    }
}
