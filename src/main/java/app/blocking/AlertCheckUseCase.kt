/*
 * Decides whether a dated alert applies. It reads three values from the session and returns a flag
 * and a formatted date, or Failure.Empty when no alert applies.
 */
package app.blocking

import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import app.failure.Failure
import app.gateway.AppSession
import java.text.SimpleDateFormat

class AlertCheckUseCase(private val sessionRepository: AppSession) :
    UseCase<Pair<Boolean, String>>() {

    override suspend fun invokeUseCase(): Either<Failure, Pair<Boolean, String>> {
        val favoriteTrackingTime = sessionRepository.getFavoriteGroupId()
        val lastTrackingTime = sessionRepository.getSelectedGroupId()
        val serverTime = sessionRepository.getServerTime().timeInMs
        // Right needs a non-null first value and more than 86,400,000 ms since the second. For
        // example, server 100,000,000 and last 10,000,000 differ by 90,000,000, so the check
        // passes.
        return if (favoriteTrackingTime != null && serverTime - lastTrackingTime > 24 * 60 * 60 * 1000) {
            // configure timezone
            val zone = sessionRepository.getServerTime().timeZone
            val format = SimpleDateFormat("d MMMM yyy")
            format.timeZone = zone
            EitherFactory.toRight(Pair(favoriteTrackingTime < serverTime, format.format(favoriteTrackingTime).toString()))
        } else {
            EitherFactory.toLeft(Failure.Empty)
        }
    }
}
