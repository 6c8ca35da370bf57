/*
 * The value is the text exactly as typed. The hint shown has any JSON string quoting removed, so a
 * hint of "\"Speed\"" shows as Speed, while super.hint keeps the raw text. Any edit hides an error
 * left by an earlier check.
 */
package json

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/** A field edited as text; single-line or multi-line as the builder sets it. */
class TextFieldView(context: Context) : FieldView(context) {

    private val editText = EditText(context)

    override val inputView: View
        get() = editText

    override val value: String
        get() = editText.text.toString()

    override var hint: String
        get() = super.hint
        set(value) {
            super.hint = value
            editText.hint = plainText(value)
        }

    init {
        addInputView(editText)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                clearError()
            }
        })
    }

    override fun setDefaultValue(value: String) {
        editText.setText(value)
        // Puts the cursor after the default text so that typing continues it.
        editText.setSelection(editText.text.length)
    }
}
