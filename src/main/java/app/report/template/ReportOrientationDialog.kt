/*
 * Shows a dialog controller with a radio group for landscape or portrait and preselects the
 * orientation it was given. On confirm, it reports the checked choice to its target controller and
 * pops itself. Cancel and taps on the root frame pop the dialog without reporting anything. The
 * orientation is stored in the args bundle under "selectedType" as the enum name, so the Bundle
 * constructor can rebuild the same choice when the dialog is recreated.
 */
package app.report.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import app.base.BaseFragment
import com.bluelinelabs.conductor.Controller
import app.ui.binding.ReportsChangeOrientationBinding
import com.jalberix.wialon_local_1504.R

class ReportOrientationDialog<T> : BaseFragment where T : Controller, T : ReportOrientationDialog.OrientationListener {

    companion object {
        enum class Orientation(val label: String) {
            LANDSCAPE("landscap"),
            PORTRAIT("portrait")
        }
    }

    private var selectedType = Orientation.LANDSCAPE
    private lateinit var radioGroup: RadioGroup

    private lateinit var binding: ReportsChangeOrientationBinding

    constructor(selectedType: Orientation, listener: T) : super() {
        this.selectedType = selectedType
        // The enum name, not its label, is stored because the Bundle constructor parses it back
        // with valueOf.
        getArgs().putString("selectedType", selectedType.name)
        setTargetController(listener)
    }

    constructor(args: Bundle) : super(args) {
        // A missing key falls back to LANDSCAPE, but a stored string that is not an enum name
        // makes valueOf throw IllegalArgumentException.
        this.selectedType = Orientation.valueOf(args.getString("selectedType") ?: "LANDSCAPE")
    }

    private fun onConfirmClick(view: View) {
        // If neither known button id is checked, no listener is called, but the dialog is still
        // popped.
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.albumRadioButton -> {
                (getTargetController() as? OrientationListener)?.onOrientationChanged(Orientation.LANDSCAPE)
            }
            R.id.portraitRadioButton -> {
                (getTargetController() as? OrientationListener)?.onOrientationChanged(Orientation.PORTRAIT)
            }
        }
        getRouter().popController(this)
    }

    private fun onCancelClick(view: View) {
        getRouter().popController(this)
    }

    private fun onCloseClick(view: View) {
        getRouter().popController(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        binding = ReportsChangeOrientationBinding.inflate(inflater, container, false)

        when (selectedType) {
            Orientation.LANDSCAPE -> {
                binding.radioGroup.check(R.id.albumRadioButton)
            }
            Orientation.PORTRAIT -> {
                binding.radioGroup.check(R.id.portraitRadioButton)
            }
        }
        binding.okButton.setOnClickListener{onConfirmClick(it)}
        binding.dismissButton.setOnClickListener {onCancelClick(it)}
        binding.rootFrame.setOnClickListener{ onCloseClick(it)}
        radioGroup = binding.radioGroup
        return binding.root
    }

    interface OrientationListener {
        fun onOrientationChanged(orientation: Orientation)
    }

}
