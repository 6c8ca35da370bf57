package ui

/**
 * A driver assignment to several drivers that the server did not apply to all of them: partly
 * tells whether some of the assignments succeeded.
 */
class AssignmentConflictException(val partly: Boolean) : Exception(
    if (partly) "Some driver assignments failed" else "Driver assignments failed"
)
