/*
 * Exposes the session's stored unit card configuration as a use-case result by passing a lambda
 * that calls getUnitCardConfig to executeUseCase.
 */
package app.unitcard2

import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import app.gateway.AppSession
import app.usecase.UseCase

class GetUnitCardConfiguration(
    private val sessionRepository: AppSession
) : UseCase<ReportExecutionPropertiesDomain>() {

    private fun fetchUnitCardConfiguration() = sessionRepository.getUnitCardConfig()

    fun observe() = executeUseCase { fetchUnitCardConfiguration() }
}
