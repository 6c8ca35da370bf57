package pr

import app.driver2.DriverAssignmentData
import com.google.gson.JsonObject

/**
 * Params of "resource/bind_unit_driver" for one driver: the driver is bound to the unit when
 * assign is set and unbound (unit 0) otherwise; time 0 means now.
 */
object DriverAssignmentUrl {

    fun build(unitId: Long, driver: DriverAssignmentData.DriverData): JsonObject = JsonObject().apply {
        addProperty("resourceId", driver.resourceId)
        addProperty("driverId", driver.id)
        addProperty("time", 0)
        addProperty("unitId", if (driver.assign) unitId else 0L)
    }
}
