package json

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout

/**
 * A field whose value is any number of the options in its hint, shown as check boxes; the value
 * holds the checked options' values joined with ','.
 */
class MultiListFieldView(context: Context) : FieldView(context) {

    private val list = LinearLayout(context)
    private var options: List<UnitMarker> = emptyList()
    private var defaultValues: List<String> = emptyList()

    override val inputView: View
        get() = list

    override val value: String
        get() = options.filterIndexed { index, _ -> (list.getChildAt(index) as? CheckBox)?.isChecked == true }
            .joinToString(SEPARATOR) { it.value }

    override var hint: String
        get() = super.hint
        set(value) {
            super.hint = value
            options = parseOptions(value)
            list.removeAllViews()
            options.forEach { option ->
                val box = CheckBox(context)
                box.text = option.name
                box.isChecked = option.value in defaultValues || option.name in defaultValues
                box.setOnCheckedChangeListener { _, _ -> clearError() }
                list.addView(box)
            }
        }

    init {
        list.orientation = LinearLayout.VERTICAL
        addInputView(list)
    }

    /** Checks the options whose values (or names) the ','-separated value lists. */
    override fun setDefaultValue(value: String) {
        defaultValues = value.split(SEPARATOR).map { it.trim() }.filter { it.isNotEmpty() }
        options.forEachIndexed { index, option ->
            (list.getChildAt(index) as? CheckBox)?.isChecked =
                option.value in defaultValues || option.name in defaultValues
        }
    }

    private companion object {
        const val SEPARATOR = ","
    }
}
