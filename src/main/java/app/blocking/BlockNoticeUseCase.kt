/*
 * Builds a BlockNotice from session data, with each timestamp formatted in the server's time zone,
 * and then switches tracking on through the session. Loading is best-effort: a piece that cannot
 * be read leaves its default string instead of failing the use case.
 */
package app.blocking

import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import app.failure.Failure
import app.gateway.AppSession
import java.text.SimpleDateFormat

class BlockNoticeUseCase(private val sessionRepository: AppSession) : UseCase<BlockNotice>() {
    override suspend fun invokeUseCase(): Either<Failure, BlockNotice> {
        var alertDate = ""
        var userName = "unknown"
        var blockReason = "unknown"
        var blockDate = ""
        var serverTime = ""
        // a value that fails to load keeps its default, later values are skipped
        try {
            // This is a plain return, not an exception, so the catch blocks below do not stop it:
            // with no value the whole use case yields Failure.Empty.
            val favorite = sessionRepository.getFavoriteGroupId() ?: return EitherFactory.toLeft(
                Failure.Empty
            )
            val unitInfo  = sessionRepository.getSelectedUnitInfo()
            userName = sessionRepository.getCurrentUser()!!.name
            val time = sessionRepository.getServerTime()
            val zone = sessionRepository.getServerTime().timeZone
            val format = SimpleDateFormat("d MMMM yyy, HH:mm:ss")
            format.timeZone = zone
            blockDate = format.format(favorite).toString()
            try {
                serverTime = format.format(time.timeInMs).toString()
                try {
                    alertDate = format.format(unitInfo!!.first).toString()
                    blockReason = unitInfo!!.second
                } catch (e: Exception) { }
            } catch (e: Exception) { }
        } catch (e : Exception) { }
        // The blocked check comes after loading, so a blocked session gets Failure.Empty and
        // tracking stays unchanged.
        if (sessionRepository.isBlocked()) {
            return EitherFactory.toLeft(Failure.Empty)
        }
        // Tracking is enabled only on the path that returns a notice.
        sessionRepository.setTrackingEnabled(true)
        return EitherFactory.toRight(BlockNotice(userName, serverTime, blockDate, alertDate, blockReason))
    }
}
