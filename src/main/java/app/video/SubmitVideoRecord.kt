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
    private var code: Int? = null
    private var tag: String? = null
    private var startTime: Long? = null
    private var endTime: Long? = null
    private var count: Int? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        // Every argument is forced non-null, so withArgs must run first. Only Unit is returned,
        // never the download call's result.
        videoRepository.downloadVideoFile(unitId!!, tag!!, code!!, startTime!!, endTime!!, count!!, sessionRepository.getVideoSessionKey())
        return EitherFactory.toRight(Unit)
    }

    /**
     * Arguments are kept on the instance and reused by later invocations until replaced.
     */
    fun withArgs(unitId: Long, tag: String, code: Int, startTime: Long, endTime: Long, count: Int): SubmitVideoRecord {
        this.unitId = unitId
        this.tag = tag
        this.code = code
        this.startTime = startTime
        this.endTime = endTime
        this.count = count
        return this
    }
}
