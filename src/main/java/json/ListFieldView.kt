/*
 * The options come from the hint, parsed as name/value pairs. The spinner shows their names, and
 * value returns the value of the selected option. It gives an empty string when no option is
 * selected or the hint held none. setDefaultValue and the hint setter may be called in either
 * order: the default is stored and applied again each time the options are rebuilt.
 */
package json

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

/** A field whose value is picked from a drop-down list of the options in its hint. */
class ListFieldView(context: Context) : FieldView(context) {

    private val spinner = Spinner(context)
    private var options: List<UnitMarker> = emptyList()
    /**
     * Kept so that a default set before the hint can still be selected once the options exist.
     */
    private var defaultValue: String? = null

    override val inputView: View
        get() = spinner

    override val value: String
        get() = options.getOrNull(spinner.selectedItemPosition)?.value ?: ""

    override var hint: String
        get() = super.hint
        set(value) {
            super.hint = value
            options = parseOptions(value)
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, options.map { it.name })
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter
            // Selects the stored default among the newly parsed options.
            defaultValue?.let { select(it) }
        }

    init {
        addInputView(spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                clearError()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /** Selects the option with this value (or name), now or once the options are set. */
    override fun setDefaultValue(value: String) {
        defaultValue = value
        select(value)
    }

    private fun select(value: String) {
        val index = options.indexOfFirst { it.value == value }
            .takeIf { it >= 0 } ?: options.indexOfFirst { it.name == value }
        // A value that matches no option leaves the current selection unchanged.
        if (index >= 0) spinner.setSelection(index)
    }
}
