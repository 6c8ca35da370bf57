/*
 * Exposes the report execution properties held by the session as a flow of Either results, built
 * by passing fetchProperties to the base class's executeUseCase.
 */
package app.reports.interactor

import app.usecase.Either
import app.usecase.UseCase
import app.gateway.AppSession
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import app.failure.Failure
import kotlinx.coroutines.flow.Flow

class GetReportPropertiesUseCase(
    private val sessionRepository: AppSession
) : UseCase<ReportExecutionPropertiesDomain?>() {

    fun observeProperties(): Flow<Either<Failure, ReportExecutionPropertiesDomain?>> {
        return executeUseCase { fetchProperties() }
    }

    /**
     * A null from the session is passed through as is, which the nullable type allows.
     */
    private fun fetchProperties(): ReportExecutionPropertiesDomain? {
        return sessionRepository.getReportProperties()
    }
}
