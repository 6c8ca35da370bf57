/*
 * Lists every action the driver assignment screen can send to its handler: first load, per-driver
 * toggles, search input, a blocked-edit hint, confirmation and search analytics.
 */
package app.driver.assignment

sealed interface DriverAssignmentEvent {
    data object InitUiState : DriverAssignmentEvent

    data class ChangeDriverAssignment(
        val driver: DriverUiModel,
        val assigned: Boolean
    ) :
        DriverAssignmentEvent

    data class EnterSearchText(val searchText: String) : DriverAssignmentEvent

    data object ShowEditDriverNotAllowedHint : DriverAssignmentEvent

    data object ApplyDriverAssignment : DriverAssignmentEvent

    data class PostSearchAnalytics(val found: Int) : DriverAssignmentEvent
}
