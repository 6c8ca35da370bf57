/*
 * Declares the outgoing call that saves a driver assignment for a given time zone id.
 */
package app.driver2

interface DriverRemote {
    fun saveAssignment(assignment: DriverAssignmentData, timeZoneId: String)
}
