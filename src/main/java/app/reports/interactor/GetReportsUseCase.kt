/*
 * Returns the repository's last report result as a Right, with no parameters or checks of its own.
 */
package app.reports.interactor

import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import app.gateway.ReportRepository
import app.failure.Failure

class GetReportsUseCase(
    private val reportsRepository: ReportRepository
) : UseCase<Any>() {

    override suspend fun invokeUseCase(): Either<Failure, Any> {
        return EitherFactory.toRight(reportsRepository.getLastReportResult())
    }
}
