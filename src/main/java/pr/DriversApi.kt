/*
 * saveAssignment posts a single bind call as a form, with params JSON that is already built and
 * the session id. buildBatchRequest does not send anything. It fills a BatchBuilder with one call
 * per driver, each built by DriverAssignmentUrl, for the caller to send.
 */
package pr

import app.batch.BatchBuilder
import app.driver2.DriverAssignmentData
import app.network.ApiClient
import app.network.ApiClient.QueryParams
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import app.network.parseErrorResponse
import com.google.gson.Gson

/**
 * Binds drivers to units: one "resource/bind_unit_driver" call posted to
 * "<endpoint>/wialon/ajax.html", or a batch with one such call per driver.
 */
class DriversApi(
    private val client: ApiClient,
) : ApiRepository() {

    fun saveAssignment(endpoint: String, paramsJson: String, sid: String): ApiResult<Unit> = executeSafely {
        val url = "$endpoint/wialon/ajax.html"
        val params = QueryParams()
        params.addParam("svc", "resource/bind_unit_driver")
        params.addParam("params", paramsJson)
        params.addParam("sid", sid)
        val response = client.postForm(url, params)
        // A non-successful HTTP response is thrown inside executeSafely, so no body parsing is
        // tried.
        if (!response.isSuccessful) throwForResponse(response)
        // A body that parses as an error gives an ApiResult holding that error; any other body
        // gives Unit.
        parseErrorResponse(response)?.let { ApiResult<Unit>(it) } ?: ApiResult(Unit)
    }

    fun buildBatchRequest(driverAssignment: DriverAssignmentData): BatchBuilder = BatchBuilder().apply {
        // A driver list that is empty gives a batch with no calls.
        driverAssignment.drivers.forEach { driver ->
            addCall(
                "resource/bind_unit_driver",
                DriverAssignmentUrl.build(driverAssignment.unitId, driver),
                ErrorOnlyResponseParser(Gson())
            )
        }
    }
}
