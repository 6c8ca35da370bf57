/*
 * Builds a UserStats record from the current session user, stored settings and today's date, and
 * returns it as a successful result. Every source value is read synchronously inside the use case,
 * and nothing is cached between calls.
 */
package app.analytics

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UserStatsBuilder(
    private val sessionRepository: AppSession,
    private val appSettingsRepository: SettingsStore,
) : UseCase<UserStats>() {
    override suspend fun invokeUseCase(): Either<Failure, UserStats> {
        // Each !! in this method throws NullPointerException when the value is absent, so a
        // missing user or setting surfaces as an exception, not as a Left failure.
        val baseUrl = appSettingsRepository.getServerUrl()!!
        val user = sessionRepository.getCurrentUser()!!.name
        val language = appSettingsRepository.getLanguage()!!

        // Locale.US fixes the month as an English three-letter abbreviation, whatever the device
        // language.
        val yearMonthFormat = SimpleDateFormat("yyyy-MMM", Locale.US)
        val dateYearMonth = yearMonthFormat.format(Date())

        val monthDayFormat = SimpleDateFormat("dd-MMM", Locale.US)
        // Each new Date() reads the clock separately, so the two strings can straddle midnight in
        // rare cases.
        val dateMonthDay = monthDayFormat.format(Date())

        val userUniqueId = appSettingsRepository.getUsername()!!
        val mapLayer = sessionRepository.getCurrentUser()!!.settings.currentMapLayer

        val userStats = UserStats(
            userName = user,
            userUniqueId = userUniqueId,
            platform = "Android",
            appVersion = language,
            osVersion = android.os.Build.VERSION.RELEASE,
            mapLayer = mapLayer,
            dateYearMonth = dateYearMonth,
            dateMonthDay = dateMonthDay
        )
        // This path always yields Right; no Left is produced here.
        return EitherFactory.toRight(userStats)
    }
}
