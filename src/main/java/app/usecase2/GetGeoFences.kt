/*
 * Finds the geofences at a position and delivers the outcome as a one-shot flow emitted on
 * Dispatchers.IO. loadGeoFences first asks the geofence repository for entries at the point and
 * converts each one to a GeoFence carrying only name and color. When that yields nothing, it
 * collects the unit repository's resource ids, queries by point with them, and the flow then emits
 * Failure.NoGeoFences.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.GeoFenceRepository
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toLeft
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.GeoFence
import com.jalberix.wialon.domain.entities.Position
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetGeoFences(
    private val geoFenceRepository: GeoFenceRepository,
    private val itemRepository: UnitRepository
) : UseCase<List<GeoFence>>() {

    private fun loadGeoFences(position: Position): Either<Failure, List<GeoFence>> {
        return try {
            val existing = geoFenceRepository.getAddressesAt(position)?.map {
                GeoFence(name = it.name, color = it.color)
            }
            if (!existing.isNullOrEmpty()) {
                return existing.toRight()
            }
            // Resource ids are passed to the point query as strings.
            val resourceIds = itemRepository.getResources().map { it.id.toString() }
            geoFenceRepository.getGeoFencesByPoint(position, resourceIds)
            Failure.NoGeoFences.toLeft()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from either repository is printed and reported as Failure.Unexpected
            // rather than thrown into the flow.
            Failure.Unexpected.toLeft()
        }
    }

    operator fun invoke(position: Position): Flow<Either<Failure, List<GeoFence>>> {
        return flow { emit(loadGeoFences(position)) }.flowOn(Dispatchers.IO)
    }
}
