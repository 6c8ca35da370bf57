/*
 * Loads the report templates from the repository and returns them sorted by sortByName, wrapped as
 * a Right.
 */
package app.reports.interactor

import app.usecase.Either
import app.usecase.sortByName
import app.usecase.EitherFactory
import app.usecase.UseCase
import app.gateway.ReportRepository
import app.failure.Failure

class GetReportTemplatesUseCase(
    private val reportsRepository: ReportRepository
) : UseCase<Any>() {

    override suspend fun invokeUseCase(): Either<Failure, Any> {
        // A null template list throws at the !!, so this code produces no Left for that case.
        return EitherFactory.toRight(
            reportsRepository.getTemplates()!!.sortByName()
        )
    }
}
