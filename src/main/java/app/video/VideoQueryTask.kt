package app.video

import app.gateway.AppSession
import app.gateway.VideoFilesRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import app.errors.UseCaseException

class VideoQueryTask(
    private val videoRepository: VideoFilesRepository,
    private val sessionRepository: AppSession
) : UseCase<String>() {

    /**
     * Unlike the other queries, unitId may stay null and is passed on as it is.
     */
    private var unitId: Long? = null
    private var time: Long = 0L
    private var count: Int = 0

    @Throws(UseCaseException::class)
    override suspend fun invokeUseCase(): Either<Failure, String> =
        EitherFactory.toRight(videoRepository.requestVideoLink(unitId, time, count, sessionRepository.getVideoSessionKey())!!)

    /**
     * Leaving out unitId resets it to null, even if an earlier call set one.
     */
    fun withArgs(unitId: Long? = null, time: Long, count: Int): VideoQueryTask {
        this.unitId = unitId
        this.time = time
        this.count = count
        return this
    }
}
