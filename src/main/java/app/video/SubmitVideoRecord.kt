package app.video

import app.gateway.AppSession
import app.gateway.VideoFilesRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class SubmitVideoRecord(
    private val videoRepository: VideoFilesRepository,
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    private var unitId: Long? = null
    private var channel: Int? = null
    private var tag: String? = null
    private var eventTime: Long? = null
    private var startTime: Long? = null
    private var duration: Int? = null

    /**
     * Every field is unwrapped with !!, so invoking before withArgs throws NullPointerException.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        videoRepository.downloadVideoFile(unitId!!, tag!!, channel!!, eventTime!!, startTime!!, duration!!, sessionRepository.getVideoSessionKey())
        return EitherFactory.toRight(Unit)
    }

    /**
     * The arguments follow the same order as downloadVideoFile. eventTime and startTime are both
     * Long, so swapping them would still compile.
     */
    fun withArgs(unitId: Long, tag: String, channel: Int, eventTime: Long, startTime: Long, duration: Int): SubmitVideoRecord {
        this.unitId = unitId
        this.tag = tag
        this.channel = channel
        this.eventTime = eventTime
        this.startTime = startTime
        this.duration = duration
        return this
    }
}
