package app.video

import app.gateway.AppSession
import app.gateway.VideoFilesRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.video.VideoFilesDomain

class VideoRangeQuery(
    private val videoRepository: VideoFilesRepository,
    private val sessionRepository: AppSession
) : UseCase<List<VideoFilesDomain>>() {

    private var unitId: Long? = null
    private var startTime: Long? = null
    private var endTime: Long? = null

    override suspend fun invokeUseCase(): Either<Failure, List<VideoFilesDomain>> =
        EitherFactory.toRight(videoRepository.getVideoFiles(unitId!!, startTime!!, endTime!!, sessionRepository.getVideoSessionKey()))

    /**
     * Start and end are forwarded as given; this use case enforces no ordering between them.
     */
    fun withArgs(unitId: Long, startTime: Long, endTime: Long): VideoRangeQuery {
        this.unitId = unitId
        this.startTime = startTime
        this.endTime = endTime
        return this
    }
}
