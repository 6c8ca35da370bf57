package app.unitcard

import app.model.UnitModel
import com.jalberix.wialon.domain.entities.GeoFence

/** The unit one card shows. */
data class UnitCardUiState(val unit: UnitModel)

/** Address text per unit id, filled as the lookups for the shown units finish. */
data class AddressesState(val addresses: Map<Long, String> = emptyMap())

/** Geofences at each unit's position, per unit id. */
data class GeoFencesState(val geoFences: Map<Long, List<GeoFence>> = emptyMap())
