package app.driver.assignment

import app.failure.Failure

/** One-shot effects of the driver assignment screen, each handled once by the controller. */
sealed interface DriverAssignmentEffect {
    /** The assignment was applied and the server reported the new driver bindings. */
    data object RefreshDrivers : DriverAssignmentEffect

    data class ShowError(val failure: Failure) : DriverAssignmentEffect

    data object NavigateBack : DriverAssignmentEffect
}
