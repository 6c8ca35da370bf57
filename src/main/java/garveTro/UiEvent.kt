package garveTro

/**
 * Events of the parameter picker: load the parameters of the template's units, or filter the
 * shown names by the typed text.
 */
sealed interface UiEvent {
    object LoadRequested : UiEvent

    data class SearchChanged(val searchText: String) : UiEvent
}
