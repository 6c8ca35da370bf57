package json

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.JsonParser
import com.jalberix.wialon_local_1504.R
import validation.FieldValidator

/**
 * A view that edits one parameter of a command: a label, the input view of the subclass and an
 * error line under it. Its [value] is checked by the validators added to it.
 */
abstract class FieldView(context: Context) : LinearLayout(context) {

    /** Told the outcome of a check: the value when it passed, the error text when it failed. */
    interface Listener {
        fun onInvalid(value: String, view: View)
        fun onValid(value: String, view: View)
    }

    private val labelView = TextView(context)
    private val errorView = TextView(context)
    private val validators = ArrayList<FieldValidator>()

    /** The view the user edits. */
    abstract val inputView: View?

    /** The value as it is sent with the command. */
    abstract val value: String

    var label: String
        get() = labelView.text.toString()
        set(value) {
            labelView.text = value
            labelView.visibility = if (value.isEmpty()) GONE else VISIBLE
        }

    /** The field's hint; for the list fields, the JSON array of their options. */
    open var hint: String = ""

    init {
        orientation = VERTICAL
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding * 2, padding, padding * 2, padding)
        labelView.visibility = GONE
        errorView.visibility = GONE
        errorView.setTextColor(ContextCompat.getColor(context, R.color.unit_field_error))
        addView(labelView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    abstract fun setDefaultValue(value: String)

    fun addValidator(validator: FieldValidator) {
        validators.add(validator)
    }

    /** Checks the current value, showing the first failed check's error under the field. */
    fun isValid(): Boolean = check() == null

    /** Checks the current value and reports the outcome to [listener]. */
    fun setListener(listener: Listener) {
        val error = check()
        if (error == null) {
            listener.onValid(value, this)
        } else {
            listener.onInvalid(error, this)
        }
    }

    /** Places the subclass's input view between the label and the error line. */
    protected fun addInputView(view: View) {
        addView(view, indexOfChild(errorView),
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Hides the error line once the user changes the value. */
    protected fun clearError() {
        errorView.visibility = GONE
    }

    /** A JSON string value gives its text; anything else stays as it is. */
    protected fun plainText(json: String): String = try {
        val element = JsonParser.parseString(json)
        if (element.isJsonPrimitive && element.asJsonPrimitive.isString) element.asString else json
    } catch (e: Exception) {
        json
    }

    /** The options of a list field; a hint that is no such array gives none. */
    protected fun parseOptions(json: String): List<UnitMarker> = try {
        KeyValueParser.parse(plainText(json))
    } catch (e: Exception) {
        emptyList()
    }

    private fun check(): String? {
        val current = value
        val error = validators.firstOrNull { !it.isValid(current) }?.errorText
        errorView.text = error ?: ""
        errorView.visibility = if (error == null) GONE else VISIBLE
        return error
    }
}
