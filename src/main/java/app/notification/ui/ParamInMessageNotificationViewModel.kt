/*
 * Runs the form for a parameter-range notification. Each user change first writes the whole
 * parameter condition into the current template, then updates the one matching field in uiState.
 * The base class sends its shared fields through copyUiState and forwards events to onUiEvent.
 * initUiState loads the parameter, trigger mode and bounds from a template. validateForm
 * cross-checks the two limits and stores the error flags for the UI.
 */
package app.notification.ui

import android.app.Application
import app.model.ItemModel
import app.notifications3.NotificationTemplate2
import app.notifications4.ChangeNotificationStateUseCase
import app.notifications4.CreateNotificationUseCase
import app.notifications4.GetSortedNotificationTemplatesUseCase
import app.notifications5.NewNotificationFlow
import app.usecase2.SettingsFlagReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import notification.type.NotificationEvent
import notification.type.NotificationTypeViewModel
import notification.type.Outcome

class ParamInMessageNotificationViewModel(
    application: Application,
    getNotificationsTemplates: GetSortedNotificationTemplatesUseCase,
    isLocalVersionLowerThan2204: SettingsFlagReader,
    createNotification: CreateNotificationUseCase,
    updateNotification: ChangeNotificationStateUseCase
) : NotificationTypeViewModel<ParamInMessageNotificationUiState>(
    application,
    getNotificationsTemplates,
    isLocalVersionLowerThan2204,
    createNotification,
    updateNotification
) {
    /**
     * This is the only holder of form state, and the base class reads and writes it through
     * uiStateFlow, which points to the same object.
     */
    val uiState = MutableStateFlow(ParamInMessageNotificationUiState())
    public override val uiStateFlow = uiState
    /**
     * Mirrors uiState.selectedParameter. The trigger and limit setters read the parameter from
     * here, so setSelectedParameter and initUiState must keep it in step.
     */
    private val selectedParameterValue = MutableStateFlow("")

    /**
     * Returns false for text that is empty or not a number. Returns true when the stored low limit
     * does not parse. Otherwise the comparison is inclusive: "0.5" against a low limit of "-1.0"
     * gives true.
     */
    private fun isValueAboveLowLimit(parameterValue: String): Boolean {
        return if (parameterValue.isNotEmpty() && parameterValue.toDoubleOrNull() != null) {
            val lowLimit = uiStateFlow.value.lowLimit.toDoubleOrNull()
            if (lowLimit == null)
                true
            else
                parameterValue.toDouble() >= lowLimit
        } else
            false
    }

    /**
     * The inclusive mirror of isValueAboveLowLimit: "2" against a high limit of "1.0" gives false,
     * and an unparsable high limit accepts any number.
     */
    private fun isValueBelowHighLimit(parameterValue: String): Boolean {
        return if (parameterValue.isNotEmpty() && parameterValue.toDoubleOrNull() != null) {
            val highLimit = uiStateFlow.value.highLimit.toDoubleOrNull()
            if (highLimit == null)
                true
            else
                parameterValue.toDouble() <= highLimit
        } else
            false
    }

    // Writes the parameter condition back into the current template
    private fun saveNotification(
        selectedParameter: String,
        triggerInRange: Boolean,
        lowLimit: String,
        highLimit: String,
    ) {
        // Without a loaded template nothing is written, but the callers still update uiState.
        val notification = notificationTemplate ?: return
        // In the new flow the parameter condition lives inside the template's conditions. It is
        // taken out, rebuilt, and put back in its place. Otherwise controlParameters is rebuilt in
        // place.
        if (NewNotificationFlow.isNewFlowEnabled()) {
            val controlParameters = ParameterNotificationHelper.buildParameterJson(
                ParameterNotificationHelper.extractParameterCondition(notification.conditions),
                triggerInRange,
                selectedParameter,
                lowLimit,
                highLimit
            )
            notification.conditions =
                ParameterNotificationHelper.replaceConditionJson(notification.conditions, controlParameters)
        } else {
            notification.controlParameters = ParameterNotificationHelper.buildParameterJson(
                notification.controlParameters,
                triggerInRange,
                selectedParameter,
                lowLimit,
                highLimit
            )
        }
    }

    /**
     * Saves with the new parameter and the current trigger mode and limits, then clears the
     * parameter error that validateForm may have set.
     */
    fun setSelectedParameter(selectedParameter: String) {
        saveNotification(
            selectedParameter,
            uiState.value.triggerInRange,
            uiState.value.lowLimit,
            uiState.value.highLimit
        )
        uiState.value = uiState.value.copy(
            selectedParameter = selectedParameter,
            selectedParameterIncorrect = false
        )
        selectedParameterValue.value = selectedParameter
    }

    /**
     * Like the other setters, it sends its new value and every other current value to
     * saveNotification, so the template always gets a complete condition.
     */
    private fun setTriggerInRange(triggerInRange: Boolean) {
        saveNotification(
            selectedParameterValue.value,
            triggerInRange,
            uiState.value.lowLimit,
            uiState.value.highLimit
        )
        uiState.value = uiState.value.copy(triggerInRange = triggerInRange)
    }

    /**
     * The limit is not checked here. Only validateForm compares the two limits.
     */
    private fun setLowLimit(lowLimit: String) {
        saveNotification(
            selectedParameterValue.value,
            uiState.value.triggerInRange,
            lowLimit,
            uiState.value.highLimit
        )
        uiState.value = uiState.value.copy(lowLimit = lowLimit)
    }

    private fun setHighLimit(highLimit: String) {
        saveNotification(
            selectedParameterValue.value,
            uiState.value.triggerInRange,
            uiState.value.lowLimit,
            highLimit
        )
        uiState.value = uiState.value.copy(highLimit = highLimit)
    }

    /**
     * Copies only the base-class fields. The parameter, trigger and limit fields keep their
     * values.
     */
    override fun copyUiState(
        notificationCreating: Boolean,
        notificationName: String,
        notificationNameIncorrect: Boolean,
        units: List<ItemModel>,
        unitListIncorrect: Boolean,
        eventRegistrationAllowed: Boolean,
        eventRegistrationEnabled: Boolean,
        notificationProcessing: Boolean,
        notificationProcessingStatus: Outcome?
    ) {
        uiState.value = uiState.value.copy(
            notificationCreating = notificationCreating,
            notificationName = notificationName,
            notificationNameIncorrect = notificationNameIncorrect,
            units = units,
            unitListIncorrect = unitListIncorrect,
            eventRegistrationAllowed = eventRegistrationAllowed,
            eventRegistrationEnabled = eventRegistrationEnabled,
            notificationProcessing = notificationProcessing,
            notificationProcessingStatus = notificationProcessingStatus
        )
    }

    /**
     * Checks each limit against the other. With low "5" and high "1", both 5 <= 1 and 1 >= 5 fail,
     * so both are flagged. An empty limit is always flagged. The flags are stored before the
     * combined result is returned, so they show even when super.validateForm() fails.
     */
    override fun validateForm(): Boolean {
        val selectedParameterIncorrect = uiState.value.selectedParameter.isEmpty()
        val isLowLimitCorrect = isValueBelowHighLimit(uiState.value.lowLimit)
        val isHighLimitCorrect = isValueAboveLowLimit(uiState.value.highLimit)
        uiState.value = uiState.value.copy(
            selectedParameterIncorrect = selectedParameterIncorrect,
            isLowLimitCorrect = isLowLimitCorrect,
            isHighLimitCorrect = isHighLimitCorrect
        )
        return super.validateForm()
                && !selectedParameterIncorrect
                && isLowLimitCorrect && isHighLimitCorrect
    }

    /**
     * The base class handles the shared events first. Events other than these three are ignored by
     * this when.
     */
    override fun onUiEvent(uiEvent: NotificationEvent) {
        super.onUiEvent(uiEvent)
        when (uiEvent) {
            is UpdateTrigger -> setTriggerInRange(uiEvent.triggerInRange)
            is UpdateLowLimit -> setLowLimit(uiEvent.lowLimit)
            is UpdateHighLimit -> setHighLimit(uiEvent.highLimit)
        }
    }

    override fun initUiState(
        withTrigger: Boolean,
        notificationTemplate: NotificationTemplate2
    ) {
        super.initUiState(withTrigger, notificationTemplate)
        // Runs after super.initUiState, so it overwrites any parameter fields the base class may
        // have changed. The bounds are stored in their string form, and every error flag is reset.
        val unitNotificationProperties = ParameterNotificationHelper.parseParameterControlParameters(notificationTemplate)
        selectedParameterValue.value = unitNotificationProperties.parameterName
        val triggerInRange = unitNotificationProperties.isInRange
        uiState.value = uiState.value.copy(
            selectedParameter = selectedParameterValue.value,
            triggerInRange = triggerInRange,
            selectedParameterIncorrect = false,
            lowLimit = unitNotificationProperties.lowerBound.toString(),
            isLowLimitCorrect = true,
            highLimit = unitNotificationProperties.upperBound.toString(),
            isHighLimitCorrect = true
        )
        // Only with a trigger is the trigger state written back into the template. This runs after
        // the limits are copied into state, so the save writes the template's own bounds.
        if (withTrigger) {
            setTriggerInRange(triggerInRange)
        }
    }
}
