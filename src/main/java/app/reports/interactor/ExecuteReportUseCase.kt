/*
 * Runs a report through the repository using parameters stored by withParameters, which must be
 * called before the use case runs because template is lateinit. invokeUseCase passes the stored
 * values on and wraps the repository result as a Right.
 */
package app.reports.interactor

import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.reports.Template
import app.failure.Failure
import app.gateway.ReportRepository

class ExecuteReportUseCase(
    private val reportsRepository: ReportRepository
) : UseCase<Any>() {

    private var resourceId: Long? = null
    private var subResourceId: Long? = null
    private var startTime: Long? = null
    private var endTime: Long? = null
    private var reportName: String = ""

    private lateinit var template: Template
    private var pageOrientation: String = "portrait"

    override suspend fun invokeUseCase(): Either<Failure, Any> {
        // If resourceId, startTime or endTime is still null, the repository is not called and the
        // result is Left(MissingParameters). A null subResourceId is sent as -1.
        return resourceId?.let { resId ->
            startTime?.let { startSec ->
                endTime?.let { endSec ->
                    EitherFactory.toRight(
                        reportsRepository.executeReport(
                            resId,
                            subResourceId ?: -1L,
                            reportName,
                            template,
                            startSec,
                            endSec,
                            pageOrientation
                        )
                    )
                }
            }
        } ?: EitherFactory.toLeft(Failure.MissingParameters)
    }

    /**
     * Stores every parameter on this instance and returns the same instance for chaining. The
     * values stay set across later runs until this is called again.
     */
    fun withParameters(
        resourceId: Long,
        subResourceId: Long?,
        name: String,
        template: Template,
        startTime: Long,
        endTime: Long,
        pageOrientation: String
    ): ExecuteReportUseCase {
        this.resourceId = resourceId
        this.subResourceId = subResourceId
        this.template = template
        this.startTime = startTime
        this.endTime = endTime
        this.reportName = name
        this.pageOrientation = pageOrientation
        return this
    }
}
