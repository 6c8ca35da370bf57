/*
 * Syncs the user's found units into the monitoring settings and favorites, but only when the map
 * is visible and the user is not signed in. setFullSync must be called before a run that passes
 * that check, or checkNotNull throws. A false value ends the run early. Every path that returns
 * gives Right(Unit).
 */
package app.sylatra

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.SubscriptionSync
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import app.usecase2.PostAnalyticsEvent

class UnitsSyncWorker(
    private val itemRepository: UnitRepository,
    private val sessionRepository: AppSession,
    private val batchRepository: SubscriptionSync,
    private var analyticsPostEvent: PostAnalyticsEvent
) : UseCase<Unit>() {

    /**
     * Null until setFullSync is called, and it stays set across later runs of the same instance.
     */
    private var fullSync: Boolean? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        if (sessionRepository.isMapVisible() && sessionRepository.isSignedIn().not()) {
            // Cleared before the fullSync check, so the flag is set false even when the run stops
            // early.
            sessionRepository.setAddUnitsIfMonitoringListEmpty(value = false)

            val isFull = checkNotNull(fullSync) { "Parameter is not specified" }
            if (isFull.not()) return EitherFactory.toRight(Unit)

            val allUnitsShortInfo = itemRepository.searchUnits()

            // Units are only synchronized for at most 100 units
            if (allUnitsShortInfo.size <= 100) {
                // An id missing from the active units counts as new, and every found id also goes
                // into the updated list. For example, found 1, 2, 3 with 2 cached gives added 1, 3
                // and updated 1, 2, 3.
                val cachedUnits = itemRepository.getActiveUnits()
                val newUnitIds = mutableListOf<Long>()
                val allUnitIds = mutableListOf<Long>()

                allUnitsShortInfo.forEach { unit ->
                    if (cachedUnits.firstOrNull { it.id == unit.id } == null) {
                        newUnitIds.add(unit.id)
                    }
                    allUnitIds.add(unit.id)
                }

                // Nothing is removed here. The group id, monitoring mode and auth token fill the
                // unitId, mode and name slots.
                batchRepository.syncUnitSettings(
                    unitId = sessionRepository.getCurrentGroupId(),
                    addedIds = newUnitIds,
                    removedIds = emptyList(),
                    updatedIds = allUnitIds,
                    mode = sessionRepository.getMonitoringMode(),
                    name = sessionRepository.getAuthToken()
                )

                sessionRepository.updateFavorites(
                    items = allUnitIds,
                    enable = sessionRepository.isSignedIn()
                )
            }
        }

        return EitherFactory.toRight(Unit)
    }

    /**
     * Returns this so the setting can be chained before the use case runs.
     */
    fun setFullSync(fullSync: Boolean): UnitsSyncWorker {
        this.fullSync = fullSync
        return this
    }
}
