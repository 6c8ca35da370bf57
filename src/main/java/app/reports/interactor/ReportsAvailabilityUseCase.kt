/*
 * Returns, as a Right, whether the repository says a report is running. This use case adds no
 * failure case of its own.
 */
package app.reports.interactor

import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import app.failure.Failure
import app.gateway.ReportRepository

class ReportsAvailabilityUseCase(
    private val reportsRepository: ReportRepository
) : UseCase<Boolean>() {

    override suspend fun invokeUseCase(): Either<Failure, Boolean> {
        return EitherFactory.toRight(reportsRepository.isReportRunning())
    }
}
