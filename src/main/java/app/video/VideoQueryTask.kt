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
     * Unlike the other queries, time may stay null and is passed on as it is.
     */
    private var time: Long? = null
    private var unitId: Long = 0L
    private var channel: Int = 0

    @Throws(UseCaseException::class)
    override suspend fun invokeUseCase(): Either<Failure, String> =
        EitherFactory.toRight(videoRepository.requestVideoLink(time, unitId, channel, sessionRepository.getVideoSessionKey())!!)

    /**
     * Leaving out time resets it to null, even if an earlier call set one.
     */
    fun withArgs(time: Long? = null, unitId: Long, channel: Int): VideoQueryTask {
        this.time = time
        this.unitId = unitId
        this.channel = channel
        return this
    }
}
