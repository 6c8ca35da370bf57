/*
 * A custom layout with six fixed color buttons that marks the chosen button selected and reports
 * the color to a listener. A click goes through applyViewColor, which maps the button id to a
 * color resource. selectColor does the reverse and maps an incoming color to its button. Both
 * first clear the selected state of the direct children, then assign currentColor, whose setter
 * notifies onColorChangedListener.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon_local_1504.R
import app.ui.binding.ViewColorSelectorBinding
import app.list.getColorCompat
import geofence.IntSelectionListener

class ColorSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    var binding: ViewColorSelectorBinding

    /**
     * The setter notifies on each non-null assignment, even an unchanged one. The mask ANDs the
     * alpha bits, so alpha 0xFF becomes 0x80 and alpha 0x40 becomes 0x00, while the RGB bits pass
     * through unchanged.
     */
    var currentColor: Int? = null
        set(value) {
            field = value
            // The listener gets the color with its alpha channel masked by 0x80
            if (field != null) onColorChangedListener?.onSelected(field!! and 0x80FFFFFF.toInt())
        }

    /**
     * Called only from currentColor's setter, so it must be set before selectColor to receive the
     * initial color.
     */
    var onColorChangedListener: IntSelectionListener? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Passing this as parent attaches the inflated buttons under this view, where
        // clearSelection can reach them.
        binding = ViewColorSelectorBinding.inflate(LayoutInflater.from(context), this)
        // Each button has its own handler, but all of them lead to applyViewColor, which decides
        // by the view's id.
        binding.blueButton.setOnClickListener(::onBlueButtonClick)
        binding.purpleButton.setOnClickListener(::onPurpleButtonClick)
        binding.redButton.setOnClickListener(::onRedButtonClick)
        binding.greenButton.setOnClickListener(::onGreenButtonClick)
        binding.brownButton.setOnClickListener(::onBrownButtonClick)
        binding.orangeButton.setOnClickListener(::onOrangeButtonClick)
    }

    private fun onBlueButtonClick(view: View) {
        applyViewColor(view)
    }

    private fun onOrangeButtonClick(view: View) {
        applyViewColor(view)
    }

    private fun onGreenButtonClick(view: View) {
        applyViewColor(view)
    }

    private fun onPurpleButtonClick(view: View) {
        applyViewColor(view)
    }

    private fun onRedButtonClick(view: View) {
        applyViewColor(view)
    }

    private fun onBrownButtonClick(view: View) {
        applyViewColor(view)
    }

    /**
     * An unknown or null id leaves currentColor unchanged, but a non-null view is still marked
     * selected.
     */
    private fun applyViewColor(view: View?) {
        clearSelection()
        when (view?.id) {
            R.id.blueButton -> currentColor = context.getColorCompat(R.color.color_selector_blue)
            R.id.purpleButton -> currentColor = context.getColorCompat(R.color.color_selector_purple)
            R.id.redButton -> currentColor = context.getColorCompat(R.color.color_selector_red)
            R.id.greenButton -> currentColor = context.getColorCompat(R.color.color_selector_green)
            R.id.brownButton -> currentColor = context.getColorCompat(R.color.color_selector_brown)
            R.id.orangeButton -> currentColor = context.getColorCompat(R.color.color_selector_orange)
        }
        view?.isSelected = true
    }

    private fun clearSelection() {
        // Only direct children are cleared; a button nested deeper in the layout would keep its
        // selected state.
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = false
        }
    }

    /**
     * Matches by exact int equality against the six resource colors, alpha included. A match
     * stores that color and selects its button. Any other value is stored as it is with no button
     * selected, and null triggers no listener call.
     */
    fun selectColor(color: Int?) {
        clearSelection()
        when (color) {
            context.getColorCompat(R.color.color_selector_blue) -> {
                currentColor = context.getColorCompat(R.color.color_selector_blue)
                binding.blueButton.isSelected = true
            }
            context.getColorCompat(R.color.color_selector_purple) -> {
                currentColor = context.getColorCompat(R.color.color_selector_purple)
                binding.purpleButton.isSelected = true
            }
            context.getColorCompat(R.color.color_selector_red) -> {
                currentColor = context.getColorCompat(R.color.color_selector_red)
                binding.redButton.isSelected = true
            }
            context.getColorCompat(R.color.color_selector_green) -> {
                currentColor = context.getColorCompat(R.color.color_selector_green)
                binding.greenButton.isSelected = true
            }
            context.getColorCompat(R.color.color_selector_brown) -> {
                currentColor = context.getColorCompat(R.color.color_selector_brown)
                binding.brownButton.isSelected = true
            }
            context.getColorCompat(R.color.color_selector_orange) -> {
                currentColor = context.getColorCompat(R.color.color_selector_orange)
                binding.orangeButton.isSelected = true
            }
            else -> currentColor = color
        }
    }
}
