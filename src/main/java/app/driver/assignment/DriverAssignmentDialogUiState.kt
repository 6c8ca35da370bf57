/*
 * Holds the string resource ID of a message shown by a driver assignment dialog.
 */
package app.driver.assignment

import androidx.annotation.StringRes

data class DriverAssignmentDialogUiState(
    @StringRes val message: Int
)
