package app.video

import app.gateway.AppSession
import app.gateway.VideoFilesRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class VideoFilesQuery(
    private val videoRepository: VideoFilesRepository,
    private val sessionRepository: AppSession
) : UseCase<Map<String, String>>() {

    private var unitId: Long? = null
    private var fileIds: List<String>? = null

    override suspend fun invokeUseCase(): Either<Failure, Map<String, String>> =
        EitherFactory.toRight(videoRepository.getVideoFileUrls(fileIds!!, unitId!!, sessionRepository.getVideoSessionKey()))

    /**
     * The argument order here is unitId then fileIds, the reverse of getVideoFileUrls, which takes
     * fileIds first.
     */
    fun withArgs(unitId: Long, fileIds: List<String>): VideoFilesQuery {
        this.fileIds = fileIds
        this.unitId = unitId
        return this
    }
}
