/*
 * Lists every Period as a radio button, preselects the period it was given and reports the user's
 * choice to the controller that opened it. onCreateView inflates the binding and wires the header
 * buttons, and onViewCreated then builds the radio buttons and sizes their container. OK passes
 * the checked period to targetController as a PeriodListener and pops this screen, while back and
 * close only pop it.
 */
package app.video.files

import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import base.BaseFragment
import binding.FragmentPeriodBinding
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import list.dpToPx
import list.loadFont

/**
 * Bounding T to both BaseFragment and PeriodListener makes sure the opener can be stored as
 * targetController and later receive the result.
 */
class PeriodFragment<T> : BaseFragment where T : BaseFragment, T : PeriodFragment.PeriodListener {
    private lateinit var binding: FragmentPeriodBinding
    private lateinit var radioGroup: RadioGroup
    private var selectedPeriod = Period.ALL

    interface PeriodListener {
        fun onPeriodSelected(period: Period)
    }

    private fun requireMainActivity(f: PeriodFragment<*>): MainActivity {
        val activity = f.activity
        if (activity is MainActivity) {
            return activity
        } else {
            throw (IllegalStateException("Controller is not attached to activity"))
        }
    }

    /**
     * Throws IllegalStateException on first use if the host activity is not MainActivity.
     */
    private val mainActivity by lazy { requireMainActivity(this) }

    /**
     * Used for restoring from arguments; selectedPeriod stays Period.ALL here.
     */
    constructor(args: Bundle) : super(args)

    constructor(listener: T, selectedPeriod: Period) : super() {
        this.selectedPeriod = selectedPeriod
        // onApplyClicked later casts this target back to PeriodListener.
        targetController = listener
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // radioGroup is already assigned because onCreateView runs before this.
        buildPeriodButtons()
    }

    private fun buildPeriodButtons() {
        // Clears any earlier buttons so a rebuilt view does not list periods twice.
        radioGroup.removeAllViews()
        Period.values().forEach {
            val button = RadioButton(mainActivity).apply {
                text = context.getString(it.labelRes)
                // The Period tag is how the preselected button is found and how the choice is read
                // back.
                tag = it
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(loadFont(context, R.color.text_default))
                setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
            }
            radioGroup.addView(button)
        }

        (0 until radioGroup.childCount).forEach {
            if (radioGroup.getChildAt(it).tag == selectedPeriod) {
                // RadioGroup gives each added button without an id a generated id, and check
                // relies on that id.
                radioGroup.check(radioGroup.getChildAt(it).id)
            }
        }

        // Change list container size so it will wrap content or use scrolling.
        var totalSize = 0
        (0 until radioGroup.childCount).forEach {
            val radioButton = radioGroup.getChildAt(it) as RadioButton
            // Zero specs are UNSPECIFIED, so each button reports its natural height.
            radioButton.measure(0, 0)
            totalSize += radioButton.measuredHeight
        }
        // Left space for content above and below list
        val layoutParams = binding.listContainer.layoutParams
        val display = mainActivity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // For example, a 2000 px tall screen at density 2 gives 2000 − 440 = 1560; buttons summing
        // to 1800 are capped at 1560 and the list scrolls.
        val maxHeight = size.y - dpToPx(220f)

        if (totalSize >= maxHeight) {
            totalSize = maxHeight
        }

        layoutParams.height = totalSize
        binding.listContainer.layoutParams = layoutParams
        binding.listContainer.requestLayout()
        radioGroup.requestLayout()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = FragmentPeriodBinding.inflate(inflater, container, false)
        binding.titleTextView.text =
            mainActivity.getString(R.string.reports_interval)
        binding.okButton.text =
            mainActivity.getString(R.string.ok)
        binding.okButton.setOnClickListener { onApplyClicked(it) }
        binding.backButton.setOnClickListener { onBackClicked(it) }
        binding.closeButton.setOnClickListener { onCloseClicked(it) }
        radioGroup = binding.radioGroup
        return binding.root
    }

    private fun onApplyClicked(view: View?) {
        // -1 means no button is checked; the screen still pops below.
        if (radioGroup.checkedRadioButtonId != -1) {
            val id = radioGroup.checkedRadioButtonId
            val radioButton = radioGroup.findViewById<RadioButton>(id)
            val index = radioGroup.indexOfChild(radioButton)
            val selectedPeriod = (radioGroup.getChildAt(index) as RadioButton).tag as Period
            // If the target is missing or not a PeriodListener, no period is delivered.
            val target = targetController as? PeriodListener?
            target?.onPeriodSelected(selectedPeriod)
        }
        router.popController(this)
    }

    private fun onBackClicked(view: View) {
        // Leaves without reporting a period, the same as close.
        router.popController(this)
    }

    private fun onCloseClicked(view: View) {
        router.popController(this)
    }
}
