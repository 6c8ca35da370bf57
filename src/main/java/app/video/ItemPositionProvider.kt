package app.video

import app.gateway.UnitRepository
import com.jalberix.wialon.domain.entities.Position

class ItemPositionProvider(private val itemRepository: UnitRepository) {

    /**
     * Hands the call straight to the repository, with no caching here.
     */
    fun findPosition(unitId: Long): Position? = itemRepository.getUnitPosition(unitId)
}
