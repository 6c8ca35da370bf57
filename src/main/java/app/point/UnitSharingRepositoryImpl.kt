package app.point

import app.access2.ObjectType
import app.gateway.UnitSharingGateway
import app.monitoring.AppSettings
import app.sync2.UnitCache
import app.sync2.WialonApi
import app.units.UnitsRemote
import com.jalberix.wialon.data.model.item.UnitData

/**
 * What the unit info screen (GetUnitForInfo) asks of the server before it reads the unit: the
 * unit with the data flags of its info (custom fields, counters, profile, device data), which
 * batchRemote.loadUnitsByOwner requests, goes to the unit store.
 */
class UnitSharingRepositoryImpl(
    eventsRemote: PointSource,
    private val batchRemote: UnitsRemote,
    itemRemote: WialonApi,
    private val itemLocal: UnitCache,
    private val session: AppSettings,
) : UnitSharingGateway {

    @Suppress("UNCHECKED_CAST")
    override fun setUnitShared(unitId: Long, shared: Boolean) {
        val items = batchRemote.loadUnitsByOwner(unitId, null, session.timeZoneId)
        (items[ObjectType.AVL_UNIT] as? List<UnitData>)?.let { itemLocal.saveUnits(it) }
    }
}
