/*
 * Holds the state of a parameter picker. Once setNotificationTemplate has run, a load request
 * gathers unit ids from the template, fetches parameter messages for them and publishes the names
 * through state. Search events then filter that list. parameterNames keeps the full loaded list so
 * that every filter starts from it, while state holds only the rows shown.
 */
package garveTro

import androidx.lifecycle.ViewModel
import app.failure.Failure
import app.notification.ui.ParameterNotificationHelper
import app.notifications3.NotificationTemplate2
import app.usecase2.GetParametersMessages
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ParametersViewModel(private val loadParametersMessages: GetParametersMessages) : ViewModel() {

    private var notificationTemplate: NotificationTemplate2? = null

    private val stateFlow = MutableStateFlow(ParametersUiState())
    val state = stateFlow.asStateFlow()
    private val parameterNames = MutableStateFlow(emptyList<String>())

    private fun applyLoadedParameters(list: List<String>) {
        // Without a template, as after reset, a finished load only clears loading.
        val notificationTemplate = notificationTemplate ?: run {
            stateFlow.value = stateFlow.value.copy(loading = false)
            return
        }

        val param = ParameterNotificationHelper.parseParameterControlParameters(notificationTemplate)


        // Preselects the template's parameter if the loaded list contains it; otherwise the
        // selection is empty.
        val currentParameter = list.firstOrNull { it == param.parameterName } ?: ""
        with(parameterNames) {
            this.value = list
        }
        stateFlow.value = stateFlow.value.copy(
            loading = false,
            searchText = "",
            shownParameters = list,
            selectedParameter = currentParameter
        )
    }

    private fun loadParameters() {
        stateFlow.value = stateFlow.value.copy(loading = true)
        val units = mutableListOf<Long>()
        // Group items add all their unit ids and other items add their own id. With no template,
        // the request is sent with an empty list.
        notificationTemplate?.items?.forEach {
            if (it.isGroup) units.addAll(it.unitsIds) else units.add(it.id)
        }
        loadParametersMessages.withUnitIds(units).execute { result ->
            result.fold(
                ::onLoadFailure,
                ::onParametersLoaded
            )
        }
    }

    private fun onLoadFailure(failure: Failure): Any {
        stateFlow.value = stateFlow.value.copy(loading = false)
        return failure
    }

    private fun onParametersLoaded(loadedParameters: Map<String, *>) {
        // Only the map's keys, the parameter names, are kept.
        applyLoadedParameters(loadedParameters.keys.toList())
    }

    private fun filterParameters(s: String) {
        stateFlow.value = stateFlow.value.copy(searchText = s)
        val res = if (s.isNotEmpty()) {
            // Case-insensitive substring match over the full list, so "temp" matches "Engine
            // Temp". An empty query shows every name.
            parameterNames.value.filter { it.lowercase().contains(s.lowercase()) }
        } else parameterNames.value
        stateFlow.value = stateFlow.value.copy(shownParameters = res)
    }

    fun reset() {
        stateFlow.value = ParametersUiState()
        notificationTemplate = null
    }

    fun onUiEvent(uiEvent: UiEvent) = when (uiEvent) {
        UiEvent.LoadRequested -> loadParameters()
        is UiEvent.SearchChanged -> filterParameters(uiEvent.searchText)
    }

    fun setNotificationTemplate(notificationTemplate: NotificationTemplate2) {
        this.notificationTemplate = notificationTemplate
    }
}
