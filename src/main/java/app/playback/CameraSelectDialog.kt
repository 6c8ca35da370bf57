/*
 * Builds a Conductor dialog listing the available cameras as radio buttons and reports a newly
 * picked camera to the target controller. The first constructor stores the current camera id and
 * video settings. onCreateView inflates the layout and wires the buttons, and onAttach then fills
 * the radio list. Confirm, cancel and close all pop the dialog, and only confirm can notify the
 * listener.
 */
package app.playback

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import app.list.dpToPx
import app.list.getWindowHeight
import app.list.getColorCompat
import app.ui.binding.CameraSelectBinding
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon_local_1504.R
import lannenia.VideoSettings

class CameraSelectDialog : Controller {

    /**
     * Implemented by the target controller, and called on confirm only when the chosen camera id
     * differs from the one the dialog opened with.
     */
    interface OnCameraSelectedListener {
        fun onCameraSelected(cameraId: Int, cameraName: String)
    }

    private lateinit var binding: CameraSelectBinding

    private var selectedCameraId = 0
    /**
     * Stays null when the dialog is rebuilt through the Bundle constructor, and then onAttach
     * leaves the radio list empty.
     */
    private var unitStreamsSettings: VideoSettings? = null

    private lateinit var radioGroup: RadioGroup
    
    constructor(selectedCameraId: Int, unitStreamsSettings: VideoSettings, listener: Controller) {
        this.selectedCameraId = selectedCameraId
        this.unitStreamsSettings = unitStreamsSettings
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        selectedCameraId = 1
    }

    private fun populateCameras(videoSettings: VideoSettings, context: Context) {
        radioGroup.removeAllViews()
        // Unavailable cameras get no button, so button indexes follow this filtered list, not
        // videoSettings.cameras.
        val cameras = videoSettings.cameras.filter { it.isAvailable }
        var selectedIndex = 0
        cameras.forEachIndexed { index, camera ->
            var cameraName = camera.name
            if (cameraName.isBlank()) {
                cameraName = context.getString(R.string.cam) + " " + camera.id
            }
            val button: RadioButton = RadioButton(activity).apply {
                // The camera id travels in the tag and is read back as an Int on confirm, while a
                // blank name falls back to the cam string plus the id.
                tag = camera.id
                text = cameraName
            }

            // The pre-checked button is the one whose id equals selectedCameraId, and if none
            // matches, the first button is checked.
            if (selectedCameraId == camera.id) {
                selectedIndex = index
            }
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            button.setTextColor(activity!!.getColorCompat(R.color.text_default))
            button.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
            radioGroup.addView(button)
        }
        radioGroup.check(radioGroup.getChildAt(selectedIndex).id)

        // The scroll container height is the sum of the measured button heights, capped at the
        // window height minus 220dp. For example, five 48px buttons give 240px, which is used as
        // is when the cap is larger.
        var radioGroupHeight = 0
        for (i in 0 until radioGroup.childCount) {
            val radioButton: RadioButton = radioGroup.getChildAt(i) as RadioButton
            radioButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            radioGroupHeight += radioButton.measuredHeight
        }
        val constraintParams = binding.scrollContainer.getLayoutParams()
        val screenHeight = getWindowHeight(activity!!) - dpToPx(220f)
        constraintParams.height = if (radioGroupHeight >= screenHeight) screenHeight else radioGroupHeight
        binding.scrollContainer.setLayoutParams(constraintParams)
        binding.scrollContainer.requestLayout()
        radioGroup.requestLayout()
    }

    private fun onConfirmClick(v: View) {
        if (radioGroup.checkedRadioButtonId != View.NO_ID) {
            val radioButton = radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)!!
            val cameraId = radioButton.tag as Int
            val radioButtonIndex = radioGroup.indexOfChild(radioButton)
            val selectedRadioButton = radioGroup.getChildAt(radioButtonIndex) as RadioButton
            val cameraName = selectedRadioButton.text as String
            if (cameraId != selectedCameraId) {
                (targetController as? OnCameraSelectedListener)?.onCameraSelected(cameraId, cameraName)
            }
        }
        router.popController(this)
    }

    private fun onCancelClick(v: View) {
		router.popController(this)
	}

    private fun onCloseClick(v: View) {
		router.popController(this)
	}

    override fun onAttach(view: View) {
        super.onAttach(view)
        if (unitStreamsSettings != null) {
            populateCameras(unitStreamsSettings!!, view.context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?
    ): View {
        binding = CameraSelectBinding.inflate(inflater, container, false)
        binding.okButton.setOnClickListener { onConfirmClick(it) }
        binding.cancelButton.setOnClickListener { onCancelClick(it) }
        binding.closeButton.setOnClickListener { onCloseClick(it) }
        radioGroup = binding.radioGroup
        return binding.root
    }
}
