/*
 * Compares a map from unit id to selected, given through setUnitStates, against the active units,
 * and passes the selected ids and the sync flag to the session's favorites.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AppUnit

class UnitStatesApplyTask(
    private val itemRepository: UnitRepository,
    private val session: AppSession
) : UseCase<Unit>() {
    private lateinit var unitStates: Map<Long, Boolean>
    private var flag: Boolean? = null
    private val addedIds = mutableListOf<Long>()
    private val removedIds = mutableListOf<Long>()
    private val selectedIds = mutableListOf<Long>()

    /**
     * setUnitStates must run first, or the lateinit map or the !! on flag throws.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        val units = itemRepository.getActiveUnits()
        collectChanges(units)
        session.updateFavorites(
            selectedIds,
            flag!!
        )
        return toRight { }
    }

    private fun collectChanges(units: List<AppUnit>) {
        // Example: states {5: true, 6: false} with active unit 6 give selected [5], added [5] and
        // removed [6].
        unitStates.forEach {
            val isPresent = units.any { unit -> unit.id == it.key }
            if (it.value) selectedIds += it.key
            if (!isPresent && it.value) addedIds += it.key
            if (isPresent && !it.value) removedIds += it.key
        }
    }

    fun setUnitStates(unitStates: Map<Long, Boolean>, isSyncMode: Boolean) = apply {
        // collectChanges appends to these field lists, so without clearing them they would keep
        // ids from earlier runs.
        addedIds.clear()
        removedIds.clear()
        selectedIds.clear()
        this.unitStates = unitStates
        this.flag = isSyncMode
    }
}
