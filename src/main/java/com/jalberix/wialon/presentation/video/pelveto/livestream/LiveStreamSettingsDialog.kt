/*
 * Shows a controller that lists a map check box plus one check box per enabled camera, and hands
 * the chosen visibility back to its target controller. The settings constructor stores the unit
 * id, the settings and the map flag. The Bundle constructor leaves settings null, so no rows are
 * built. onCreateView wires the buttons, and onViewCreated builds the rows and sizes the scroll
 * view. Save rebuilds a UnitStreamsSettings from the rows in child order and then pops the
 * controller, while dismiss and a tap on the content frame pop without reporting anything.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import app.list.dpToPx
import app.list.getColorCompat
import app.ui.binding.VisibleCamerasSettingsBinding
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon_local_1504.R
import app.base.BaseFragment
import com.bluelinelabs.conductor.Controller

class LiveStreamSettingsDialog : BaseFragment {
    companion object

    interface StreamSettingsListener {
        fun onSettingsConfirmed(unitId: Long, settings: UnitStreamsSettings)
    }

    private lateinit var binding: VisibleCamerasSettingsBinding
    private lateinit var linearLayout: LinearLayout
    private var unitId: Long = 0L
    private var settings: UnitStreamsSettings? = null
    private var mapEnabled: Boolean = true

    constructor(args: Bundle) : super(args)

    /**
     * The target controller gets onSettingsConfirmed only if it implements StreamSettingsListener;
     * passing mapEnabled as false leaves out the map row.
     */
    constructor(
        unitId: Long,
        unitStreamsSettings: UnitStreamsSettings,
        listener: Controller,
        mapEnabled: Boolean = true
    ) : super() {
        this.unitId = unitId
        this.mapEnabled = mapEnabled
        this.settings = unitStreamsSettings
        setTargetController(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        binding = VisibleCamerasSettingsBinding.inflate(inflater, container, false)
        binding.okButton.setOnClickListener { onSaveClick(it) }
        binding.dismissButton.setOnClickListener { onCloseClick(it) }
        binding.contentFrame.setOnClickListener { onBackClick(it) }
        linearLayout = binding.checkBoxesLayout
        return binding.root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        settings?.let { buildCheckBoxes(it, view.context) }
    }
    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    private fun buildCheckBoxes(settings: UnitStreamsSettings, context: Context) {
        // Cleared first so that building again when the view is recreated does not add the rows
        // twice.
        linearLayout.removeAllViews()
        //fill in the main map check box.
        if(mapEnabled) {
            val mapHolder = CheckBox(activity)
            mapHolder.tag = "tag_map"
            mapHolder.setText(R.string.map)
            mapHolder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            mapHolder.setTextColor(activity!!.getColorCompat(R.color.text_default))
            mapHolder.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
            mapHolder.isChecked = settings.isMainMapVisible
            linearLayout.addView(mapHolder)
        }
        //filter to show only enabled cameras
        settings.camerasList.filter {
            it.isEnabled
        }.forEach { camera ->
            var cameraName = camera.name
            // A blank name falls back to the cam label plus the id, so camera 3 shows as that
            // label followed by 3; Save stores this fallback text as the name.
            if (cameraName.isBlank()) {
                cameraName = "${context.getString(R.string.cam)} ${camera.id}"
            }
            val checkBox = CheckBox(activity)
            // The Int camera id stored here is read back by onSaveClick and matched against the
            // original settings.
            checkBox.tag = camera.id
            checkBox.text = cameraName
            checkBox.isChecked = camera.isVisible
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            checkBox.setTextColor(activity!!.getColorCompat(R.color.text_default))
            checkBox.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
            linearLayout.addView(checkBox)
        }
        //adjust the height of the parent scroll view
        var requiredHeight = 0
        // Adds up the unconstrained height of every row; the cast holds because only CheckBoxes
        // are added.
        for(i in 0 until linearLayout.childCount) {
            val childView = linearLayout.getChildAt(i) as CheckBox
            childView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            requiredHeight += childView.measuredHeight
        }

        val layoutParams = binding.settingsScrollView.layoutParams
        //get screen height to determine max dialog height
        val display = activity!!.windowManager.defaultDisplay
        val screenSize = Point()
        display.getSize(screenSize)
        // The cap is the screen height minus 220dp; if dpToPx(220f) gives 440, a 2000px screen
        // allows 1560px.
        val maxDialogHeight = screenSize.y - dpToPx(220f)

        // Short lists get their exact height, and longer ones are capped so the scroll view
        // scrolls.
        layoutParams.height = if(requiredHeight >= maxDialogHeight) maxDialogHeight else requiredHeight
        binding.settingsScrollView.layoutParams = layoutParams
        binding.settingsScrollView.requestLayout()
    }

    private fun onSaveClick(view: View) {
        // Built from scratch, so only the rows shown are kept; with mapEnabled false,
        // isMainMapVisible keeps its initial value.
        val newStreamSettings = UnitStreamsSettings()
        for(i in 0 until linearLayout.childCount) {
            val checkBox = linearLayout.getChildAt(i) as CheckBox
            if(mapEnabled && i == 0) {
                newStreamSettings.isMainMapVisible = checkBox.isChecked
            } else {
                // isMapVisibleOnFullScreen is copied from the original camera with the same id,
                // and is null if none matches.
                newStreamSettings.camerasList.add(StreamCamera(
                    checkBox.tag as Int,
                    checkBox.text.toString(),
                    checkBox.isChecked,
                    isMapVisibleOnFullScreen = settings?.camerasList?.find { it.id == checkBox.tag as Int }?.isMapVisibleOnFullScreen
                ))
            }
        }
        val listener = targetController
        if(listener is StreamSettingsListener) {
            listener.onSettingsConfirmed(unitId, newStreamSettings)
        }
        // Pops even when the target is not a listener, so the choice is then dropped.
        router.popController(this)
    }

    private fun onCloseClick(view: View) {
        router.popController(this)
    }
    private fun onBackClick(view: View) {
        router.popController(this)
    }
}
