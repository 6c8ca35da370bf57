/*
 * Takes a map from group to visible through setStates, which returns the task for chaining, and
 * writes that map when the task is invoked.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.GroupVisibilityStore
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.Group

/**
 * Writes group visibility under the monitoring mode saved in the session. UnitListUpdateTask saves that
 * mode with setMonitoringMode.
 */
class ItemStatesSaveTask(
    private val itemStateRepository: GroupVisibilityStore,
    private val sessionRepository: AppSession
) : UseCase<Unit>() {
    private lateinit var states: Map<Group, Boolean>
    private var forceFlag: Boolean? = null
    /**
     * setStates must run first, because reading the lateinit states before then throws
     * UninitializedPropertyAccessException; the mode is read from the session on each run, not
     * when the states are set.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        itemStateRepository.updateGroupVisibility(
            sessionRepository.getMonitoringMode(),
            states
        )
        return toRight { }
    }

    fun setStates(states: Map<Group, Boolean>, forceFlag: Boolean) = apply {
        this.states = states
        this.forceFlag = forceFlag
    }
}
