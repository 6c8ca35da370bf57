/*
 * Deletes the given video files of one unit through the video repository, authorised by the
 * session's video key. Call withArgs before invoking the use case.
 */
package app.video

import app.gateway.AppSession
import app.gateway.VideoFilesRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

class DeleteVideoFiles(
    private val videoRepository: VideoFilesRepository,
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    private var unitId: Long? = null

    /**
     * fileIds is lateinit and unitId is unwrapped with !!, so invoking before withArgs throws
     * instead of deleting.
     */
    private lateinit var fileIds: List<String>

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        videoRepository.deleteVideoFiles(fileIds, unitId!!, sessionRepository.getVideoSessionKey())
        return EitherFactory.toRight(Unit)
    }

    fun withArgs(fileIds: List<String>, unitId: Long): DeleteVideoFiles {
        this.fileIds = fileIds
        this.unitId = unitId
        return this
    }
}
