/*
 * Shows a form for sending a named command to a set of units and reports the outcome. loadData
 * asks the presenter for the form, and the presenter answers through showCommand. showCommand
 * builds one field view per template field with its validators and collects the settings into a
 * FormValidator. On submit, startCommandSending checks the form, shows progress and runs
 * validation. ParamCallback then sends the command through the presenter or reports an error.
 * onCommandSent and onCommandError hide the progress, show a message and leave the screen.
 */
package app.unit.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.commands.Command2
import app.form.field.FieldType
import app.form.field.FieldTypeRegistry
import app.form.field.FieldViewBuilder
import app.form.field.FieldViewFactory
import app.form.validation.EmptyFieldError
import app.form.validation.MaxLengthError
import app.form.validation.OutOfBoundsError
import app.list.hide
import app.list.show
import app.mapping.toFormField
import app.navigation.ViewStateFragment
import app.ui.binding.CommandBinding
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import json.FieldView

class CommandFragment(
        val unitId: LongArray,
        private val commandName: String) :
    ViewStateFragment<CommandView, CommandPresenter, CommandsState>(), CommandView {

    private lateinit var binding: CommandBinding
    /**
     * Stays null until showCommand builds a form; while it is null, startCommandSending treats the
     * form as not ready and sends nothing.
     */
    private var paramsController: FormValidator? = null

    /**
     * The values are written into the arguments so that loadData and the Bundle constructor can
     * read them back under the same keys.
     */
    init {
        requireArguments().putLongArray(ARG_UNIT_ID, this.unitId)
        requireArguments().putString(ARG_COMMAND_NAME, this.commandName)
    }

    // Recreates the screen from its saved arguments
    constructor(args: Bundle) : this(
            args.getLongArray(ARG_UNIT_ID) ?: LongArray(0),
            args.getString(ARG_COMMAND_NAME) ?: "")

    override fun createPresenter(): CommandPresenter = mainActivityHolder.createCommandPresenter()

    override fun createState() = CommandsState()

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = CommandBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener(::onBackClick)
        binding.submitButton.setOnClickListener(::onSendClick)
        binding.root.setPadding(0, 0, 0, MainActivity.bottomInset)
        binding.toolbar.title = commandName
        return binding.root
    }

    override fun loadData() {
        val unitIds = requireArguments().getLongArray(ARG_UNIT_ID) ?: LongArray(0)
        val commandName = requireArguments().getString(ARG_COMMAND_NAME) ?: ""
        presenter.loadCommandForm(unitIds, commandName)
    }

    private fun onSendClick(view: View?) {
        binding.submitButton.isEnabled = false
        runIfConnected { startCommandSending() }
        binding.submitButton.isEnabled = true
    }

    /**
     * Adds the bounds check only when both coordinates are present and not both zero: (0.0, 0.0)
     * adds nothing, (0.0, 5.0) adds it.
     */
    private fun validateBounds(builder: FieldViewBuilder, longitude: Double?, latitude: Double?) {
        if (longitude != null && latitude != null && (longitude != 0.0 || latitude != 0.0)) {
            val outOfBoundsError = resources!!.getString(R.string.commands_error_out_of_bounds,
                    longitude.toString(), latitude.toString())
            builder.validator(OutOfBoundsError(longitude, latitude, outOfBoundsError))
        }
    }

    /**
     * The field type comes from the registry lookup of value, the label from key, the default from
     * hint and the hint from type. The built view is stored on paramSettings.validator, and those
     * settings form the list that showCommand gives to FormValidator.
     */
    private fun createParamView(paramSettings: FormField): FieldView {
        // A null value or an unknown key throws here, and showCommand's catch then leaves the
        // screen.
        val type = FieldTypeRegistry().findByKey(paramSettings.value!!)!!
        val paramView = FieldViewFactory.createFieldView(activity!!, type)

        val builder = FieldViewBuilder(paramView)
        builder.label(paramSettings.key!!)
        builder.defaultValue(paramSettings.hint)
        builder.hint(paramSettings.type)

        if (type === FieldType.TEXT || type === FieldType.FILE) builder.singleLine()

        // With a non-empty description, validateInput alone picks the validators, and the length
        // and required checks below are skipped for this field.
        if (!paramSettings.description.isNullOrEmpty()) {
            validateInput(builder, paramSettings)
            val param = builder.build()
            paramSettings.validator = param
            return param
        }

        // A null or non-positive limit adds no length check.
        val maxLen = paramSettings.intValue

        if (maxLen != null && maxLen > 0) {
            val maxLengthError = resources!!.getString(R.string.commands_error_max_length, maxLen.toString())
            builder.validator(MaxLengthError(maxLen, maxLengthError))
        }

        if (paramSettings.isRequired) {
            val emptyFieldError = resources!!.getString(R.string.commands_error_empty_field)
            builder.validator(EmptyFieldError(emptyFieldError))
        }

        val param = builder.build()
        paramSettings.validator = param
        return param
    }

    override fun handleBack(): Boolean {
        hideKeyboardIfShown()
        return super.handleBack()
    }

    /**
     * Without a template or with no fields, no form is built and paramsController stays null, so
     * submitting does nothing.
     */
    override fun showCommand(command: Command2) {
        val template = command.template

        if (template == null || template.fields.isEmpty()) {
            return
        }

        // Any exception while building fields is printed and closes the screen; views added before
        // the failure remain in the container until then.
        try {
            val newSettings = ArrayList<FormField>()

            for (field in template.fields) {
                val paramSettings = field.toFormField()
                binding.container.addView(createParamView(paramSettings))
                newSettings.add(paramSettings)
            }

            paramsController = FormValidator(newSettings, template.hwFormat)
        } catch (ex: Exception) {
            ex.printStackTrace()
            activity?.onBackPressed()
        }
    }

    /**
     * The progress bar shown here stays visible until onCommandSent or onCommandError hides it.
     */
    private fun startCommandSending() {
        val ready = paramsController?.isValid() ?: false

        if (!ready) {
            return
        }

        binding.progressBar.show()

        paramsController?.validate(ParamCallback())
    }

    /**
     * The null view check skips the UI work when a result arrives after the view is gone.
     */
    override fun onCommandSent() {
        if (view != null) {

            binding.progressBar.hide()
            showSnack(resources!!.getString(R.string.commands_sent_success))
            activity?.onBackPressed()
        }
    }

    override fun onCommandError() {
        if (view != null) {

            binding.progressBar.hide()
            showMessage(resources!!.getString(R.string.commands_error_common))
            activity?.onBackPressed()
        }
    }

    /**
     * An invalid result is reported the same way as a failed send: the error message is shown and
     * the screen closes.
     */
    private inner class ParamCallback : FormValidator.ValidationListener {

        override fun onValid(result: String) {
            // Sends the unitId and commandName fields given to the constructor, not the values
            // re-read from the arguments.
            presenter.sendCommand(unitId, commandName, result)
        }

        override fun onInvalid(result: String, failedView: View?) {
            onCommandError()
        }
    }

    private fun onBackClick(toolbarBackButton: View) {
        activity?.onBackPressed()
    }

    /**
     * The description text picks the branch, and "float" is checked before "integer". A
     * description containing both words takes the float branch. Both numeric branches always add
     * the empty-field check and the bounds check, and they skip the length limit and isRequired.
     * Any other description gets the same length and required checks as createParamView.
     */
    private fun validateInput(builder: FieldViewBuilder, paramSettings: FormField) {
        val lon = paramSettings.longitude
        val lat = paramSettings.latitude
        val maxLen = paramSettings.intValue
        val description = paramSettings.description ?: ""

        if (description.contains("float")) {
            builder.inputType(8194)
            val emptyFieldError = resources!!.getString(R.string.commands_error_empty_field)
            builder.validator(EmptyFieldError(emptyFieldError))
            validateBounds(builder, lon, lat)
            return
        }
        if (description.contains("integer")) {
            builder.inputType(2)
            val emptyFieldError = resources!!.getString(R.string.commands_error_empty_field)
            builder.validator(EmptyFieldError(emptyFieldError))
            validateBounds(builder, lon, lat)
            return
        }
        if (maxLen != null && maxLen > 0) {
            val maxLengthError = resources!!.getString(R.string.commands_error_max_length, maxLen.toString())
            builder.validator(MaxLengthError(maxLen, maxLengthError))
        }
        if (paramSettings.isRequired) {
            val emptyFieldError = resources!!.getString(R.string.commands_error_empty_field)
            builder.validator(EmptyFieldError(emptyFieldError))
        }
    }

    /**
     * The same keys are used for writing in init and for reading in loadData and the Bundle
     * constructor.
     */
    companion object {
        private const val ARG_UNIT_ID = ".arg_unit_id"
        private const val ARG_COMMAND_NAME = ".arg_command_name"
    }
}
