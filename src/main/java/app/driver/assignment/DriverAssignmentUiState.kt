/*
 * Immutable snapshot the screen renders; the defaults describe an idle, empty screen with
 * targetUnitId -1 and no driverAssignment entries for the confirmation message.
 */
package app.driver.assignment

import com.jalberix.wialon.domain.entities.DriverAssignment

data class DriverAssignmentUiState(
    val processing: Boolean = false,
    val targetUnitId: Long = -1,
    val drivers: List<DriverUiModel> = emptyList(),
    val searchText: String = "",
    val hasChanges: Boolean = false,
    val driverAssignment: List<DriverAssignment.Driver> = emptyList()
)
