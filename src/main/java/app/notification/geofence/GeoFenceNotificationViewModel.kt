/*
 * Backs the form for a geofence notification: it loads the user's geofences and geofence groups,
 * tracks which ones are selected and whether the rule fires on entering or leaving, and writes
 * both into the shared notification template. initUiState reads earlier choices from the template,
 * fills in names from the loaded lists and publishes the result through uiStateFlow.
 * selectGeoFences and UpdateTrigger events each rewrite the template through sendNotification
 * before the state changes, so the template and the visible selection move together. validateForm
 * adds a non-empty selection check to the base rules.
 */
package app.notification.geofence

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.model.ItemModel
import app.notifications3.NotificationEventType
import app.notifications3.NotificationTemplate2
import app.notifications4.ChangeNotificationStateUseCase
import app.notifications4.CreateNotificationUseCase
import app.notifications4.GetSortedNotificationTemplatesUseCase
import app.geofence.commands.GetAllGeoFencesGroupsTask
import app.geofence.commands.GetAllGeoFencesTask
import app.notifications5.NewNotificationFlow
import app.usecase2.SettingsFlagReader
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import notification.type.NotificationEvent
import notification.type.NotificationTypeViewModel
import notification.type.Outcome

class GeoFenceNotificationViewModel(
    application: Application,
    getNotificationsTemplates: GetSortedNotificationTemplatesUseCase,
    isLocalVersionLowerThan2204: SettingsFlagReader,
    createNotification: CreateNotificationUseCase,
    updateNotification: ChangeNotificationStateUseCase,
    private val getGeoFences: GetAllGeoFencesTask,
    private val getGeoFencesGroups: GetAllGeoFencesGroupsTask,
) : NotificationTypeViewModel<GeoFenceNotificationState>(
    application,
    getNotificationsTemplates,
    isLocalVersionLowerThan2204,
    createNotification,
    updateNotification,
) {
    /**
     * Backing store for uiStateFlow; it is declared before state because the uiStateFlow getter
     * reads it while state is being initialized.
     */
    private val mutableState = MutableStateFlow(
        GeoFenceNotificationState()
    )
    val state: StateFlow<GeoFenceNotificationState> = uiStateFlow.asStateFlow()
    /**
     * Loaded geofences followed by groups, used only to copy display names onto selected items; it
     * stays empty until initUiState finishes loading, so selections made earlier keep their own
     * names.
     */
    private val geoFenceItems: MutableStateFlow<List<GeoFenceControlParameters.GeoFence2>> = MutableStateFlow(emptyList())
    override val uiStateFlow: MutableStateFlow<GeoFenceNotificationState>
        get() = mutableState

    override fun validateForm(): Boolean {
        // An empty selection raises the error flag here; only selectGeoFences or initUiState
        // clears it, so the form stays invalid until a selection arrives.
        if (uiStateFlow.value.selectedGeoFences.isEmpty()) {
            uiStateFlow.value = uiStateFlow.value.copy(
                showSelectionError = true
            )
        }
        // The base checks run after the flag is set, so the selection error shows even when base
        // validation also fails.
        return super.validateForm() && !uiStateFlow.value.showSelectionError
    }

    override fun copyUiState(
        isEnabled: Boolean,
        notificationName: String,
        isNameValid: Boolean,
        units: List<ItemModel>,
        isUnitsValid: Boolean,
        isSubmitting: Boolean,
        isFormReady: Boolean,
        isLoading: Boolean,
        outcome: Outcome?,
    ) {
        // Replaces the shared form fields while keeping selectedGeoFences, triggerInsideGeoFences
        // and showSelectionError as they are.
        uiStateFlow.value = uiStateFlow.value.copy(
            isEnabled = isEnabled,
            notificationName = notificationName,
            isNameValid = isNameValid,
            units = units,
            isUnitsValid = isUnitsValid,
            isSubmitting = isSubmitting,
            isFormReady = isFormReady,
            isValid = isLoading,
            outcome = outcome
        )
    }

    fun selectGeoFences(selectedGeoFences: List<GeoFenceControlParameters.GeoFence2>) {
        // Items are matched by id and by kind, so a group with id 5 never takes the name of
        // geofence 5; a match gets its name set in place on the caller's object.
        geoFenceItems.value.forEach { s ->
            val find = selectedGeoFences.firstOrNull { it.id == s.id && it.isGeoFenceGroup == s.isGeoFenceGroup }
            find?.name = s.name
        }
        // Uses the trigger direction already in state, so picking geofences never changes entered
        // versus left.
        sendNotification(selectedGeoFences, uiStateFlow.value.triggerInsideGeoFences)

        uiStateFlow.value = uiStateFlow.value.copy(
            selectedGeoFences = selectedGeoFences,
            showSelectionError = false
        )
    }

    override fun onUiEvent(uiEvent: NotificationEvent) {
        // Base handling runs first; an UpdateTrigger then rewrites the template with the existing
        // selection and the new direction.
        super.onUiEvent(uiEvent)
        when (uiEvent) {
            is UpdateTrigger -> applySelectionState(uiStateFlow.value.selectedGeoFences, uiEvent.triggerInsideGeoFences)
            else -> Unit
        }
    }

    override fun initUiState(fromEvent: Boolean, notificationTemplate: NotificationTemplate2) {
        super.initUiState(fromEvent, notificationTemplate)
        viewModelScope.launch {
            // With no parsed parameters, the trigger defaults to inside and the selection to
            // empty.
            val parameters = GeoFenceParameterCodec.parseGeoFenceControlParameters(notificationTemplate)
            val triggerInside = parameters?.triggerInsideGeoFences ?: true
            // isValid is held true while both lists load and is reset to false at the end of this
            // coroutine.
            uiStateFlow.value = uiStateFlow.value.copy(
                isValid = true,
                triggerInsideGeoFences = triggerInside
            )
            // Both loads run concurrently; a failed load gives an empty list rather than an error.
            val deferredList = async { loadGeoFences() }
            val deferredGroups = async { loadGroups() }
            // Geofences come before groups; a geofence and a group may share an id, so an item
            // takes the name of the loaded item of its own kind.
            geoFenceItems.value = deferredList.await() + deferredGroups.await()
            val preSelectedGeoFences = parameters?.selectedGeoFences ?: emptyList()

            geoFenceItems.value.forEach { geoFence ->
                val find = preSelectedGeoFences.firstOrNull { it.id == geoFence.id && it.isGeoFenceGroup == geoFence.isGeoFenceGroup }
                find?.name = geoFence.name
            }
            // Only an init from an event rewrites the template; otherwise the template is left as
            // parsed.
            if (fromEvent) {
                applySelectionState(preSelectedGeoFences, triggerInside)
            }
            uiStateFlow.value = uiStateFlow.value.copy(
                isValid = false,
                selectedGeoFences = preSelectedGeoFences,
                showSelectionError = false,
                triggerInsideGeoFences = triggerInside
            )
        }
    }

    /**
     * Bridges the callback task into a coroutine; a Left result resumes with an empty list, and
     * each group is built with true in the third position where loadGeoFences uses false, which
     * keeps the two kinds apart when matched by id.
     */
    private suspend fun loadGroups(): List<GeoFenceControlParameters.GeoFence2> = suspendCoroutine { continuation ->
        getGeoFencesGroups.execute { result ->
            result.fold(
                fnLeft = {
                    continuation.resume(emptyList())
                },
                fnRight = { geoFenceGroups ->
                    continuation.resume(
                        geoFenceGroups.map { value ->
                            GeoFenceControlParameters.GeoFence2(
                                value.resourceId,
                                value.geoFencesGroupId,
                                true,
                                value.name
                            )
                        }
                    )
                },
            )
        }
    }

    /**
     * Same bridge as loadGroups for single geofences, taking each geofence's id as the item id.
     */
    private suspend fun loadGeoFences(): List<GeoFenceControlParameters.GeoFence2> = suspendCoroutine { continuation ->
        getGeoFences.execute { result ->
            result.fold(
                fnLeft = {
                    continuation.resume(emptyList())
                },
                fnRight = { geoFences ->
                    continuation.resume(
                        geoFences.map { geoFence ->
                            GeoFenceControlParameters.GeoFence2(
                                geoFence.resourceId,
                                geoFence.id,
                                false,
                                geoFence.name
                            )
                        }
                    )
                },
            )
        }
    }

    // Writes the selected geofences and the trigger direction into the current template.
    private fun sendNotification(list: List<GeoFenceControlParameters.GeoFence2>, isTriggerInside: Boolean) {
        // Does nothing when no template is loaded yet, though callers still go on to update state.
        val template = notificationTemplate ?: return
        // The new flow keeps the choice in the entered/left condition JSON and the expression key;
        // the old flow keeps it in controlParameters.
        if (NewNotificationFlow.isNewFlowEnabled()) {
            val json = GeoFenceParameterCodec.updateGeoFenceIds(
                GeoFenceParameterCodec.extractEnteredOrLeftCondition(template.conditions),
                isTriggerInside,
                list
            )

            // Switching direction swaps the expression key, e.g. true gives the
            // UNIT_ENTERED_GEOFENCE key and false the UNIT_LEFT_GEOFENCE key.
            template.expression =
                if (isTriggerInside) NotificationEventType.UNIT_ENTERED_GEOFENCE.key
                else NotificationEventType.UNIT_LEFT_GEOFENCE.key

            // The rebuilt condition replaces the old one in conditions under the event type that
            // matches the direction.
            template.conditions = GeoFenceParameterCodec.replaceConditionJson(
                template.conditions,
                json,
                if (isTriggerInside) NotificationEventType.UNIT_ENTERED_GEOFENCE else NotificationEventType.UNIT_LEFT_GEOFENCE
            )
        } else {
            template.controlParameters = GeoFenceParameterCodec.updateGeoFenceIds(
                template.controlParameters,
                isTriggerInside,
                list
            )
        }
    }

    /**
     * Writes the template first, then stores the direction, leaving the selection in state
     * untouched.
     */
    private fun applySelectionState(
        preSelectedGeoFences: List<GeoFenceControlParameters.GeoFence2>,
        triggerInside: Boolean,
    ) {
        sendNotification(preSelectedGeoFences, triggerInside)
        uiStateFlow.value = uiStateFlow.value.copy(
            triggerInsideGeoFences = triggerInside
        )
    }
}
