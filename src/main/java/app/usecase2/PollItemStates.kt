/*
 * Applies a group visibility setting from values stored by configure. When enabled, it passes the
 * interval and optional item id to the store; when disabled, it resets visibility. configure must
 * run before invokeUseCase, because an unset enabledFlag makes the !! throw a
 * NullPointerException; the stored values then persist across calls.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.GroupVisibilityStore
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class PollItemStates(
    private val itemStateRepository: GroupVisibilityStore
) : UseCase<Unit>() {

    private var enabledFlag: Boolean? = null
    private var intervalMillis: Long = 2000L
    private var itemId: Long? = null
    private val active: Boolean = true

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        if (!active) return Unit.toRight()
        val enabled = enabledFlag!!
        if (enabled) {
            itemStateRepository.setGroupVisibility(intervalMillis, itemId)
        } else {
            itemStateRepository.resetVisibility()
        }
        return Unit.toRight()
    }

    fun configure(enabledFlag: Boolean, intervalMillis: Long = 2000L, itemId: Long? = null): PollItemStates {
        this.itemId = itemId
        this.enabledFlag = enabledFlag
        this.intervalMillis = intervalMillis
        return this
    }
}
