/*
 * Pushes a show-units flag into the unit repository. The flag comes from setFlags or, when none
 * was given, from the session's expiry state.
 */
package app.session2

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class ItemSessionSyncUseCase(
    private val itemRepository: UnitRepository,
    private val sessionRepository: AppSession
) : UseCase<Any?>() {

    public override suspend fun invokeUseCase(): Either<Failure, Any?> {
        // Only a setFlags call with skipUpdate true makes a run return Unit without touching the
        // repository.
        if (skipUpdate == true) {
            return Unit.toRight()
        }
        // The fallback is stored in the field, so later runs reuse it instead of asking the
        // session again.
        if (showUnits == null) {
            showUnits = sessionRepository.isExpired()
        }
        itemRepository.setShowUnits(showUnits!!)
        return Unit.toRight()
    }

    private var showUnits: Boolean? = null
    private var skipUpdate: Boolean? = null

    fun setFlags(
        sessionValid: Boolean,
        skipUpdate: Boolean = false
    ): ItemSessionSyncUseCase {
        this.showUnits = sessionValid
        this.skipUpdate = skipUpdate
        return this
    }
}
