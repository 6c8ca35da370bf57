/*
 * Loads settings for the report id given beforehand with setReportId; invoking before that makes
 * the !! throw a NullPointerException.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.ReportRepository
import app.usecase.Either
import app.usecase.UseCase

class ReportLoadTask(
    private val reportsRepository: ReportRepository
) : UseCase<Any>() {
    private var reportId: Long? = null
    override suspend fun invokeUseCase(): Either<Failure, Any> =
        toRight { reportsRepository.getReportSettings(reportId!!) }

    fun setReportId(reportId: Long) = apply { this.reportId = reportId }
}
