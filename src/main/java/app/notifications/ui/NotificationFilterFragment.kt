/*
 * Shows a list of notification types as radio buttons, with an extra "all" entry first, and
 * reports the chosen type string to the controller that opened it. The first constructor stores
 * the listener as targetController. onCreateView inflates the binding and wires the buttons, then
 * onViewCreated builds the radio list and sizes its container. Save passes the checked button's
 * tag to onTypeSelected and pops this controller, while close and dismiss only pop it. Mode only
 * changes the save button's label.
 */
package app.notifications.ui

import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import app.base.BaseFragment
import app.list.dpToPx
import app.notification3.getTypeTitle
import app.ui.binding.NotificationFilterBinding
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon_local_1504.R

/**
 * T must be both a Controller and an OnTypeSelectedListener, so the listener can be stored as
 * targetController and cast back when saving.
 */
class NotificationFilterFragment<T : com.bluelinelabs.conductor.Controller> : BaseFragment where T : NotificationFilterFragment.OnTypeSelectedListener {

    private lateinit var binding: NotificationFilterBinding
    private lateinit var radioGroup: RadioGroup
    private var selectedType: String? = null
    private var selectedIndex = 0
    private var mode: Mode = Mode.MODE_PLAYBACK

    constructor(listener: T, mode: Mode, selectedType: String? = null) {
        this.mode = mode
        this.selectedType = selectedType
        targetController = listener
    }

    /**
     * Used when the controller is recreated from a Bundle. No listener or preselected type is set,
     * so selectedType stays null and the first child, the "all" entry, gets checked.
     */
    constructor(args: Bundle) : super(args) {
        mode = Mode.MODE_PLAYBACK
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        binding = NotificationFilterBinding.inflate(inflater, container, false)
        binding.title.text = resources!!.getString(R.string.tag)
        binding.saveButton.text = resources!!.getString(if (mode == Mode.MODE_PLAYBACK) R.string.save_to_files else R.string.ok)
        binding.saveButton.setOnClickListener {
            onSaveClicked()
        }
        binding.closeButton.setOnClickListener {
            onCloseClicked()
        }
        binding.dismissButton.setOnClickListener {
            onDismissClicked()
        }
        radioGroup = binding.radioGroup
        return binding.root
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        populateRadioButtons()
    }

    private fun populateRadioButtons() {
        radioGroup.removeAllViews()
        // The "all" entry is tagged with an empty string, and that empty string is what the
        // listener receives when it is saved.
        val t = RadioButton(activity).apply {
            text = resources!!.getString(R.string.all)
            tag = ""
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val fontColor = ContextCompat.getColor(activity!!, R.color.text_default)
            setTextColor(fontColor)
            setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
        }
        radioGroup.addView(t)

        // Every NotificationType except SPEED_GIS, DOWNTIME and EXPRESSION gets a button tagged
        // with its type string, in enum order after "all".
        NotificationType.values().forEach { type ->
            if (type != NotificationType.SPEED_GIS && type != NotificationType.DOWNTIME && type != NotificationType.EXPRESSION) {
                val newRadioButton = RadioButton(activity)
                newRadioButton.apply {
                    text = getTypeTitle(activity!!, type)
                    tag = type.type
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    val fontColor = ContextCompat.getColor(activity!!, R.color.text_default)
                    setTextColor(fontColor)
                    setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
                }
                radioGroup.addView(newRadioButton)
            }
        }

        // RadioGroup gives children added without an id a generated one, so checking by child id
        // works. If selectedType matches no tag, nothing is checked.
        if (selectedType != null) {
            for (i in 0 until radioGroup.childCount) {
                if (radioGroup.getChildAt(i).tag == selectedType) {
                    radioGroup.check(radioGroup.getChildAt(i).id)
                }
            }
        } else {
            radioGroup.check(radioGroup.getChildAt(selectedIndex).id)
        }

        var totalHeight = 0
        for (i in 0 until radioGroup.childCount) {
            val rb = radioGroup.getChildAt(i) as RadioButton
            // measure(0, 0) passes UNSPECIFIED specs, so each button reports its natural height.
            rb.measure(0, 0)
            val height = rb.measuredHeight
            totalHeight += height
        }

        val params = binding.list.layoutParams
        val manager = activity!!.windowManager
        val display = manager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // The list height is capped at the screen height minus 220dp. On a 2000px screen at 3x
        // density the cap is 2000 - 660 = 1340px, so a 1500px total is cut to 1340px and a 900px
        // total is kept.
        val screenHeight = size.y - dpToPx(220f)
        params.height = if (totalHeight >= screenHeight) screenHeight else totalHeight
        binding.list.layoutParams = params
        binding.list.requestLayout()
        radioGroup.requestLayout()
    }

    private fun onSaveClicked() {
        // With nothing checked, the listener is not called, but the controller is still popped.
        // selectedIndex is what populateRadioButtons checks when selectedType is null.
        if (radioGroup.checkedRadioButtonId != View.NO_ID) {
            val id: Int = radioGroup.checkedRadioButtonId
            val radioButton: RadioButton = radioGroup.findViewById<View>(id) as RadioButton
            val index = radioGroup.indexOfChild(radioButton)
            val btn = radioGroup.getChildAt(index) as RadioButton
            val selectedNotificationType = btn.tag as String
            selectedIndex = index
            (targetController as? OnTypeSelectedListener)?.onTypeSelected(selectedNotificationType)
        }
        router.popController(this)
    }

    private fun onCloseClicked() {
        router.popController(this)
    }

    private fun onDismissClicked() {
        router.popController(this)
    }

    interface OnTypeSelectedListener {

        fun onTypeSelected(type: String)
    }

    enum class Mode{
        MODE_PLAYBACK,
        MODE_FILES
    }
}
