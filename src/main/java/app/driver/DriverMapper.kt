/*
 * Converts remote driver records into the DriverData model field by field, either one record at a
 * time or a whole list in its original order.
 */
package app.driver

import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.remote.drivers.DriverRemoteData

/**
 * Field-by-field copy.
 */
fun DriverRemoteData.toDriverData(): DriverData {
    return DriverData(
        id = id,
        name = name,
        phone = phone,
        boundUnitId = boundUnitId,
        flags = flags,
        resourceId = resourceId
    )
}

fun List<DriverRemoteData>.toDriverDataList(): List<DriverData> {
    return map { it.toDriverData() }
}
