/*
 * Saves a unit card configuration to the session in the background, returning nothing to the
 * caller.
 */
package app.unitcard2

import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain
import app.gateway.AppSession
import kotlinx.coroutines.launch
import app.usecase.UseCase

class SaveUnitCardConfiguration(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    fun save(unitCardConfiguration: UnitCardConfigurationDomain, notifyChange: Boolean) {
        // The flow is collected with IgnoreResultCollector, so success and failure of
        // setUnitCardConfig are both discarded.
        scope.launch {
            this@SaveUnitCardConfiguration.executeUseCase {
                sessionRepository.setUnitCardConfig(unitCardConfiguration, notifyChange)
            }.collect(IgnoreResultCollector)
        }
    }
}
