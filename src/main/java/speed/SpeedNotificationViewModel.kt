/*
 * Edits speed notifications by keeping SpeedNotificationUiState in a MutableStateFlow, exposed
 * read-only as uiState. The base class writes shared fields through uiStateFlow and copyUiState.
 * initUiState loads the limits from a template and reads the measure. Each speed edit event stores
 * the raw text and then rewrites the base class's notificationTemplate at once. In the new flow,
 * that rewrite sets the template's expression and conditions; otherwise it sets controlType and
 * controlParameters. validateForm stores per-field flags and counts only the section for the
 * active limit type.
 */
package speed

import android.app.Application
import app.model.ItemModel
import app.notifications3.NotificationEventType
import app.notifications3.NotificationTemplate2
import app.notifications4.ChangeNotificationStateUseCase
import app.notifications4.CreateNotificationUseCase
import app.notifications4.GetSortedNotificationTemplatesUseCase
import app.notifications5.NewNotificationFlow
import app.usecase2.GetSessionValue
import app.usecase2.SettingsFlagReader
import com.jalberix.wialon.domain.entities.NotificationType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import notification.type.NotificationEvent
import notification.type.NotificationTypeViewModel
import notification.type.Outcome

class SpeedNotificationViewModel(
    application: Application,
    getNotificationsTemplates: GetSortedNotificationTemplatesUseCase,
    isLocalVersionLowerThan2204: SettingsFlagReader,
    createNotification: CreateNotificationUseCase,
    updateNotification: ChangeNotificationStateUseCase,
    private val getCurrentResourceMeasure: GetSessionValue,
) : NotificationTypeViewModel<SpeedNotificationUiState>(
    application,
    getNotificationsTemplates,
    isLocalVersionLowerThan2204,
    createNotification,
    updateNotification,
) {

    /**
     * Every write replaces the whole value through copy, so collectors of uiState always receive a
     * complete new snapshot.
     */
    private val mutableUiState = MutableStateFlow(SpeedNotificationUiState())
    val uiState = mutableUiState.asStateFlow()

    /**
     * Returns the same instance as uiState wraps, so base-class writes reach the UI too.
     */
    override val uiStateFlow: MutableStateFlow<SpeedNotificationUiState>
        get() = mutableUiState

    /**
     * The base call runs first, then the parsed speed values overwrite the speed fields, and all
     * three correctness flags are reset to true so errors from earlier input are cleared.
     */
    override fun initUiState(updateTemplate: Boolean, notificationTemplate: NotificationTemplate2) {
        super.initUiState(updateTemplate, notificationTemplate)

        with (SpeedControlJsonUtils.parseSpeedControlParameters(notificationTemplate)) {
            uiStateFlow.value = uiStateFlow.value.copy(
                speedLimitType = speedLimitType,
                speedLimit = speedLimit.toString(),
                isSpeedLimitCorrect = true,
                lowerSpeedLimit = lowerSpeedLimit.toString(),
                isLowerSpeedLimitCorrect = true,
                upperSpeedLimit = upperSpeedLimit.toString(),
                isUpperSpeedLimitCorrect = true,
            )
        }

        // The measure arrives through a callback: a Left result sets it to 1, the same as the
        // default, and a Right sets it to the returned value.
        getCurrentResourceMeasure.execute { it.fold(
            fnLeft = { uiStateFlow.value = uiStateFlow.value.copy(measure = 1) },
            fnRight = { uiStateFlow.value = uiStateFlow.value.copy(measure = it) }
        ) }

        // The template is rewritten only when the caller asks, so loading can leave it unchanged.
        if (updateTemplate) updateNotificationTemplate()
    }

    /**
     * Only these nine shared fields are replaced; the speed fields and measure keep their current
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
        uiStateFlow.value = uiStateFlow.value.copy(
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
     * Each speed event stores the text as typed and rebuilds the template at once, so the template
     * follows every edit, even text that will later fail validation.
     */
    override fun onUiEvent(uiEvent: NotificationEvent) {
        super.onUiEvent(uiEvent)
        when (uiEvent) {
            is UpdateSpeedLimitType -> {
                uiStateFlow.value = uiStateFlow.value.copy(speedLimitType = uiEvent.speedLimitType)
                updateNotificationTemplate()
            }

            is UpdateSpeedLimit -> {
                uiStateFlow.value = uiStateFlow.value.copy(speedLimit = uiEvent.speedLimit)
                updateNotificationTemplate()
            }

            is UpdateLowerSpeedLimit -> {
                uiStateFlow.value = uiStateFlow.value.copy(lowerSpeedLimit = uiEvent.lowerSpeedLimit)
                updateNotificationTemplate()
            }

            is UpdateUpperSpeedLimit -> {
                uiStateFlow.value = uiStateFlow.value.copy(upperSpeedLimit = uiEvent.upperSpeedLimit)
                updateNotificationTemplate()
            }
            else -> {
                // ignore
            }
        }
    }

    private fun updateNotificationTemplate() {
        // With no template loaded there is nothing to write, so edits only change the state.
        val notificationTemplate = notificationTemplate ?: return

        if (NewNotificationFlow.isNewFlowEnabled()) {
            // The existing exceeded condition is passed as the base JSON for the rebuilt speed
            // control parameters.
            val exceededCondition = SpeedControlJsonUtils.extractExceededCondition(notificationTemplate.conditions)

                    // Text that does not parse is sent as 0; for example, "" or "8x" both become
                    // 0.
                    val  speedControlJson = SpeedControlJsonUtils.buildSpeedControlJson(
                json = exceededCondition,
                speedLimitType = uiStateFlow.value.speedLimitType,
                speedLimit = uiStateFlow.value.speedLimit.toIntOrNull() ?: 0,
                lowerSpeedLimit = uiStateFlow.value.lowerSpeedLimit.toIntOrNull() ?: 0,
                upperSpeedLimit = uiStateFlow.value.upperSpeedLimit.toIntOrNull() ?: 0
            )

            // The key is ROAD_LIMITS_EXCEEDED for ROAD and SPEED_IS_OUT_OF_CUSTOM_RANGE for FIXED.
            var newExpression = if (uiStateFlow.value.speedLimitType == SpeedNotificationUiState.SpeedLimitType.ROAD) {
                NotificationEventType.ROAD_LIMITS_EXCEEDED.key
            } else {
                NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE.key
            }

            // For EXPRESSION control types, the key replaces the whole expression; for other
            // types, a null expression also falls back to the key alone.
            if (notificationTemplate.controlType != NotificationType.EXPRESSION) {
                // Swap the speed event word in the existing expression for the new event key
                newExpression = notificationTemplate.expression?.let {
                    // Word boundaries match only the whole words speeding_gis or speed; for
                    // example, "a && speed" becomes "a && " plus the key, while "speed_max" is
                    // left alone because underscore counts as a word character.
                    Regex("\\b(speeding_gis|speed)\\b").replace(it, newExpression) } ?: newExpression
            }

            notificationTemplate.expression = newExpression
            notificationTemplate.expression?.let {
                it.replace(
                    NotificationType.SPEED_GIS.type,
                    NotificationType.SPEED.type
                )
            }
            // The condition for the chosen event type is replaced with the new JSON, using the
            // same ROAD/FIXED choice as the key.
            notificationTemplate.conditions = SpeedControlJsonUtils.replaceConditionJson(
                notificationTemplate.conditions,
                speedControlJson,
                if (uiStateFlow.value.speedLimitType == SpeedNotificationUiState.SpeedLimitType.ROAD) {
                    NotificationEventType.ROAD_LIMITS_EXCEEDED
                } else {
                    NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE
                }
            )
        } else {
            // In the older format, the limit type selects the control type: ROAD gives SPEED_GIS
            // and FIXED gives SPEED.
            val controlType = when (uiStateFlow.value.speedLimitType) {
                SpeedNotificationUiState.SpeedLimitType.ROAD -> NotificationType.SPEED_GIS
                SpeedNotificationUiState.SpeedLimitType.FIXED -> NotificationType.SPEED
            }
            notificationTemplate.controlType = controlType

            // The parameters are rebuilt from the current controlParameters, with unparsable
            // limits sent as 0.
            notificationTemplate.controlParameters = SpeedControlJsonUtils.buildSpeedControlJson(
                json = notificationTemplate.controlParameters,
                speedLimitType = uiStateFlow.value.speedLimitType ,
                speedLimit = uiStateFlow.value.speedLimit.toIntOrNull() ?: 0,
                lowerSpeedLimit = uiStateFlow.value.lowerSpeedLimit.toIntOrNull() ?: 0,
                upperSpeedLimit = uiStateFlow.value.upperSpeedLimit.toIntOrNull() ?: 0
            )
        }
    }

    /**
     * The flags are stored before the result is returned, so the UI can mark every bad field, yet
     * only the active section counts. For example, FIXED with an invalid speedLimit still passes
     * when lower and upper are valid.
     */
    override fun validateForm(): Boolean {
        val isSpeedLimitCorrect = isLowerSpeedLimitValid(uiStateFlow.value.speedLimit)
        val isLowerSpeedLimitCorrect = isSpeedLimitValid(uiStateFlow.value.lowerSpeedLimit)
        val isUpperSpeedLimitCorrect = isUpperSpeedLimitValid(uiStateFlow.value.upperSpeedLimit)
        uiStateFlow.value = uiStateFlow.value.copy(
            isSpeedLimitCorrect = isSpeedLimitCorrect,
            isLowerSpeedLimitCorrect = isLowerSpeedLimitCorrect,
            isUpperSpeedLimitCorrect = isUpperSpeedLimitCorrect
        )
        val isSpeedLimitSectionCorrect = when (uiState.value.speedLimitType) {
            SpeedNotificationUiState.SpeedLimitType.ROAD -> isSpeedLimitCorrect
            SpeedNotificationUiState.SpeedLimitType.FIXED -> isLowerSpeedLimitCorrect && isUpperSpeedLimitCorrect
        }
        return super.validateForm() && isSpeedLimitSectionCorrect
    }

    /**
     * Requires an integer below 300 and below upperSpeedLimit, or below 300 when the upper text
     * does not parse; lower 120 with upper 120 fails.
     */
    private fun isSpeedLimitValid(value: String) =
        value.isNotEmpty() &&
                value.toIntOrNull() != null &&
                value.toIntOrNull()!! < 300 &&
                value.toIntOrNull()!! < uiState.value.upperSpeedLimit.toIntOrNull() ?: 300

    /**
     * Requires an integer up to and including 300, so 300 passes and 301 fails.
     */
    private fun isLowerSpeedLimitValid(value: String) =
        value.isNotEmpty() && value.toIntOrNull() != null && value.toIntOrNull()!! <= 300

    /**
     * Requires an integer up to 300 that is strictly above lowerSpeedLimit when that parses; lower
     * 60 rejects 60 and accepts 61, and an unparsable lower leaves only the range check.
     */
    private fun isUpperSpeedLimitValid(value: String) =
        value.isNotEmpty() &&
                value.toIntOrNull() != null &&
                value.toIntOrNull()!! <= 300 &&
                (uiState.value.lowerSpeedLimit.toIntOrNull()?.let { value.toIntOrNull()!! > it } ?: true)

    companion object

}
