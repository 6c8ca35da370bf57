/*
 * Each option from the hint becomes a RadioButton, added in option order, so a button's index in
 * the group is its option's index. value maps the checked button back through that index and gives
 * an empty string when no option matches. A default given before the hint is stored and checked
 * once the buttons exist.
 */
package json

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

/** A field whose value is one of the options in its hint, shown as radio buttons. */
class RadioFieldView(context: Context) : FieldView(context) {

    private val group = RadioGroup(context)
    private var options: List<UnitMarker> = emptyList()
    private var defaultValue: String? = null

    override val inputView: View
        get() = group

    override val value: String
        get() {
            // With nothing checked there is no matching child, and getOrNull below turns the
            // missing index into an empty value.
            val index = group.indexOfChild(group.findViewById(group.checkedRadioButtonId))
            return options.getOrNull(index)?.value ?: ""
        }

    override var hint: String
        get() = super.hint
        set(value) {
            super.hint = value
            options = parseOptions(value)
            group.removeAllViews()
            options.forEach { option ->
                val button = RadioButton(context)
                // group.check selects by view id, so every button needs its own.
                button.id = View.generateViewId()
                button.text = option.name
                group.addView(button)
            }
            // Rebuilding the buttons clears any check, so the stored default is applied again.
            defaultValue?.let { check(it) }
        }

    init {
        group.orientation = RadioGroup.VERTICAL
        addInputView(group)
        group.setOnCheckedChangeListener { _, _ -> clearError() }
    }

    /** Checks the option with this value (or name), now or once the options are set. */
    override fun setDefaultValue(value: String) {
        defaultValue = value
        check(value)
    }

    private fun check(value: String) {
        val index = options.indexOfFirst { it.value == value }
            .takeIf { it >= 0 } ?: options.indexOfFirst { it.name == value }
        if (index >= 0) group.check(group.getChildAt(index).id)
    }
}
