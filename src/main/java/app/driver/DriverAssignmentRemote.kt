/*
 * Saves a unit's driver assignment. A single driver is sent as one direct request and several
 * drivers as one batch request. For a batch, the per-item success flags decide whether the call
 * returns normally or throws a conflict exception.
 */
package app.driver

import app.batch.BatchExecutor
import app.driver2.DriverAssignmentData
import app.driver2.DriverRemote
import app.network.ResponseUnwrapper
import pr.DriverAssignmentUrl
import pr.DriversApi
import ui.ApiErrorException
import ui.AssignmentConflictException
import ui.UrlHelper

class DriverAssignmentRemote(
    private val driversApi: DriversApi,
    private val urlHelper: UrlHelper,
    private val batchApi: BatchExecutor
) : ResponseUnwrapper(), DriverRemote {

    override fun saveAssignment(driverAssignment: DriverAssignmentData, sid: String) {
        // An empty driver list is rejected before any request is made.
        if (driverAssignment.drivers.isEmpty()) {
            throw ApiErrorException(4, "Invalid input")
        }
        //단일 Driver 할당/해제
        if (driverAssignment.drivers.size == 1) {
            unwrap(
                driversApi.saveAssignment(
                    urlHelper.getUrl(),
                    DriverAssignmentUrl.build(
                        driverAssignment.unitId,
                        driverAssignment.drivers[0]
                    ).toString(),
                    sid
                )
            )
            return
        }
        //다중 Driver 할당/해제
        val response = unwrap(
            batchApi.executeBatch(urlHelper.getUrl(), driversApi.buildBatchRequest(driverAssignment), sid)
        )
        // Each entry holds one batch item's isSuccess.
        val errors = response.responses
            ?.map { it.isSuccess }
            ?: return
        // An empty responses list returns without error, just as a null one does above.
        if (errors.isEmpty()) return

        val allSucceeded = errors.all { it }
        val allFailed = errors.all { !it }

        // Mixed results throw with true and results that all failed throw with false. For example,
        // [true, false] gives true, [false, false] gives false and [true, true] simply returns.
        if (!allSucceeded && !allFailed) {
            throw AssignmentConflictException(true)
        } else if (!allSucceeded) throw AssignmentConflictException(false)
    }
}
