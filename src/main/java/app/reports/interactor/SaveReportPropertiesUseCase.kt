/*
 * Saves report execution properties to the session in the background, without returning a result
 * to the caller.
 */
package app.reports.interactor

import app.usecase.UseCase
import app.gateway.AppSession
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain
import kotlinx.coroutines.launch

class SaveReportPropertiesUseCase(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    fun save(reportExecutionProperties: ReportExecutionPropertiesDomain) {
        // Launched on the base class's scope and collected with an empty body, so any result is
        // dropped. save returns before the write finishes.
        scope.launch {
            executeUseCase { sessionRepository.setReportProperties(reportExecutionProperties) }
                .collect { }
        }
    }
}
