/*
 * Keeps a notification template being created or edited and mirrors it into a state flow owned by
 * the subclass. Every state change goes through copyUiState, whose defaults read the current flow
 * value, so callers pass only the fields they change. initUiState must run first: it stores the
 * template that events, saving and validation act on, and while the template is null those paths
 * do nothing. On Save the form is validated and the template is sent to the create or update use
 * case. Each result callback clears isValid and sets outcome.
 */
package notification.type

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import action.NotificationActionType
import app.failure.Failure
import app.model.ItemModel
import app.notification3.toEntities
import app.notification3.toNotificationTemplate
import app.notifications3.NotificationTemplate2
import app.notifications4.ChangeNotificationStateUseCase
import app.notifications4.CreateNotificationUseCase
import app.notifications4.GetSortedNotificationTemplatesUseCase
import app.notifications5.NewNotificationFlow
import app.prefs.ViewState
import app.usecase.Either
import app.usecase2.SettingsFlagReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * S must expose the shared editor fields, because this class reads them from uiStateFlow.value.
 */
abstract class NotificationTypeViewModel<S : NotificationEditor>(
    private val application: Application,
    private val getNotificationsTemplates: GetSortedNotificationTemplatesUseCase,
    private val isLocalVersionLowerThan2204: SettingsFlagReader,
    private val createNotification: CreateNotificationUseCase,
    private val updateNotification: ChangeNotificationStateUseCase,
) : AndroidViewModel(application) {

    protected abstract val uiStateFlow: MutableStateFlow<S>

    /**
     * Null until initUiState runs. Name and registration events mutate this same instance, which
     * is converted when saving.
     */
    protected var notificationTemplate: NotificationTemplate2? = null
        private set

    /**
     * isEnabled takes isNewNotification, which later makes Save create rather than update. isSaved
     * starts from the template's isRegisterEvent().
     */
    open fun initUiState(isNewNotification: Boolean, notificationTemplate: NotificationTemplate2) {
        this.notificationTemplate = notificationTemplate

        // isDirty is true when the flag reader reports disabled or ViewState.isPremiumOrSelection
        // holds.
        copyUiState(
            isEnabled = isNewNotification,
            name = notificationTemplate.name,
            isEditable = false,
            units = notificationTemplate.items,
            isLoading = false,
            isDirty = isLocalVersionLowerThan2204.isEnabled().not() || ViewState.isPremiumOrSelection,
            isSaved = notificationTemplate.isRegisterEvent(),
            isValid = false,
            outcome = null
        )

        // A new notification with a default name gets the next free number appended
        if (isNewNotification && NotificationNameGenerator.isTemplateNameDefault(
                application.applicationContext,
                notificationTemplate
            )
        ) {
            // The number lookup is asynchronous, so the default name is shown first and replaced
            // when the lookup returns.
            viewModelScope.launch {
                val nextNameNumber = loadNotificationTypeId(notificationTemplate)

                // A null number, as after a failed lookup, leaves the name unchanged. Otherwise a
                // default name X with number 3 becomes "X 3" in both the template and the state.
                nextNameNumber?.let {
                    notificationTemplate.name = "${notificationTemplate.name} $nextNameNumber"
                    copyUiState(name = notificationTemplate.name)
                }
            }
        }
    }

    /**
     * Defaults are evaluated on each call from the current flow value, so any omitted argument
     * keeps its field unchanged.
     */
    protected abstract fun copyUiState(
        isEnabled: Boolean = uiStateFlow.value.isEnabled,
        name: String = uiStateFlow.value.name,
        isEditable: Boolean = uiStateFlow.value.isEditable,
        units: List<ItemModel> = uiStateFlow.value.units,
        isLoading: Boolean = uiStateFlow.value.isLoading,
        isDirty: Boolean = uiStateFlow.value.isDirty,
        isSaved: Boolean = uiStateFlow.value.isSaved,
        isValid: Boolean = uiStateFlow.value.isValid,
        outcome: Outcome? = uiStateFlow.value.outcome,
    )

    /**
     * Reloads units from the stored template's items, or an empty list before initUiState. It also
     * clears the isLoading mark that validateForm raises for an empty unit list.
     */
    fun updateSelectedUnits(
        selectedUnits: List<ItemModel>
    ) {
        copyUiState(
            units = notificationTemplate?.items ?: emptyList(),
            isLoading = false
        )
    }

    /**
     * onEvent and send both forward to onUiEvent, which subclasses may override.
     */
    fun onEvent(uiEvent: NotificationEvent) = onUiEvent(uiEvent)

    fun send(uiEvent: NotificationEvent) = onUiEvent(uiEvent)

    open fun onUiEvent(uiEvent: NotificationEvent) {
        when (uiEvent) {
            is NotificationEvent.EventRegistrationChanged -> {
                // This branch keeps the template's REGISTER_EVENT_FOR_UNIT action in step with
                // isSaved in the state.
                if (uiEvent.isEventRegistrationEnabled) {
                    notificationTemplate?.addAction(NotificationActionType.REGISTER_EVENT_FOR_UNIT)
                } else {
                    notificationTemplate?.removeAction(NotificationActionType.REGISTER_EVENT_FOR_UNIT)
                }

                copyUiState(
                    isSaved = uiEvent.isEventRegistrationEnabled
                )
            }

            is NotificationEvent.NameChanged -> {
                // Clearing isEditable removes the empty-name mark that validateForm sets.
                notificationTemplate?.name = uiEvent.notificationName

                copyUiState(
                    name = uiEvent.notificationName,
                    isEditable = false
                )
            }

            NotificationEvent.Save -> {
                // Nothing is sent when validation fails, and the marks it raised stay in the
                // state.
                if (validateForm()) {
                    // isEnabled was seeded from isNewNotification, so a new notification is
                    // created and an existing one is updated.
                    if (uiStateFlow.value.isEnabled) {
                        createNewNotification()
                    } else {
                        updateNotification()
                    }
                }
            }
        }
    }

    private fun createNewNotification() {
        // Copying the property to a local lets the null check smart-cast it.
        val notificationTemplate = notificationTemplate

        if (notificationTemplate != null) {
            // isValid is true while a save request is in flight. The create result arrives through
            // onCreateResult, whose handlers reset isValid to false.
            copyUiState(isValid = true)

            createNotification
                .setTemplate(
                    notificationTemplate = notificationTemplate.toNotificationTemplate(),
                    enabled = NewNotificationFlow.isNewFlowEnabled(),
                )
                .execute(::onCreateResult)
        }
    }

    private fun onCreateResult(resource: Either<Failure, Boolean>) {
        resource.fold(::applyCreateFailure, ::applyCreateSuccess)
    }

    /**
     * Both create handlers return their argument unchanged, so fold yields the original value.
     */
    private fun applyCreateFailure(failure: Failure): Failure {
        copyUiState(
            isValid = false,
            outcome = Outcome.FAILURE
        )

        return failure
    }

    private fun applyCreateSuccess(success: Boolean): Boolean {
        copyUiState(
            isValid = false,
            outcome = Outcome.SUCCESS
        )

        return success
    }

    /**
     * Follows the same steps as createNewNotification, but calls the change-state use case and the
     * update handlers.
     */
    private fun updateNotification() {
        val notificationTemplate = notificationTemplate

        if (notificationTemplate != null) {
            copyUiState(isValid = true)

            updateNotification
                .setTemplate(
                    notificationTemplate = notificationTemplate.toNotificationTemplate(),
                    enabled = NewNotificationFlow.isNewFlowEnabled(),
                )
                .execute(::onUpdateResult)
        }
    }

    private fun onUpdateResult(resource: Either<Failure, Boolean>) {
        resource.fold(::applyUpdateFailure, ::applyUpdateSuccess)
    }

    private fun applyUpdateFailure(failure: Failure): Failure {
        copyUiState(
            isValid = false,
            outcome = Outcome.FAILURE
        )

        return failure
    }

    private fun applyUpdateSuccess(success: Boolean): Boolean {
        copyUiState(
            isValid = false,
            outcome = Outcome.SUCCESS
        )

        return success
    }

    /**
     * isEditable serves as the empty-name mark and isLoading as the empty-units mark, and the form
     * passes only when neither is set. For example, a blank name with two units sets isEditable
     * and returns false.
     */
    protected open fun validateForm(): Boolean {
        if (uiStateFlow.value.name.isEmpty()) {
            copyUiState(isEditable = true)
        }

        if (uiStateFlow.value.units.isEmpty()) {
            copyUiState(isLoading = true)
        }

        return uiStateFlow.value.isEditable.not() && uiStateFlow.value.isLoading.not()
    }

    private suspend fun loadNotificationTypeId(
        notificationTemplate: NotificationTemplate2,
    ): Int? {
        // suspendCoroutine bridges the callback API. Each fold branch resumes once, with null on
        // failure or the generated number on success.
        return suspendCoroutine { continuation ->
            copyUiState(isValid = true)
            // isValid is raised before the fetch and lowered in both branches, so it marks the
            // lookup as in progress.
            getNotificationsTemplates.execute { resource ->
                resource.fold(
                    fnLeft = {
                        copyUiState(isValid = false)
                        continuation.resume(null)
                    },
                    fnRight = {
                        val typeNumber = NotificationNameGenerator.nextNameNumber(
                            application.applicationContext,
                            notificationTemplate,
                            it.toEntities()
                        )
                        copyUiState(isValid = false)
                        continuation.resume(typeNumber)
                    }
                )
            }
        }
    }
}
