/*
 * Fetches expiration data for the session's time zone and reduces it to a days-left value. It then
 * decides whether the badge and alert should show, and broadcasts a show or hide badge event on
 * every call.
 */
package app.expiration2

import app.access2.UserFlagMask
import app.event.EventPublisher
import app.event.EventType
import app.gateway.AccountExpirationSource
import app.monitoring.AppSettings
import app.settings3.AppSettingsLocal
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.domain.entities.ExpirationInfo

class AccountExpirationRepository(private val sessionLocal: AppSettings,
                                  private val appSettingsLocal: AppSettingsLocal,
                                  private val expirationLocal: SettingsSource,
                                  private val expirationRemote: ExpirationRemoteSource,
                                  private val eventObservable: EventPublisher
) : BaseRepository(), AccountExpirationSource {

    override fun getExpirationInfo(force: Boolean): ExpirationInfo = withTry {
        val expirationData: ExpirationData = expirationRemote.fetchExpiration(sessionLocal.getTimeZoneId())
        // True only when every bit of the mask is set in the flag.
        val badgeShowEnabled = (expirationData.flag and UserFlagMask.SHOW_MIN_DAYS_ALERT_MASK.mask) == UserFlagMask.SHOW_MIN_DAYS_ALERT_MASK.mask

        var daysLeft = expirationData.daysCurrent
        // For example, current 3 with counter 0 gives 3, current 10 with counter 7 gives 3,
        // current 20 with counter 7 gives -1, and current 7 with counter 7 gives 0.
        daysLeft = when {
            expirationData.minDaysCounter <= 0 && daysLeft in 1..5 -> daysLeft
            daysLeft > 0 && expirationData.minDaysCounter >= 0 && (daysLeft - expirationData.minDaysCounter) in 1..5 -> daysLeft - expirationData.minDaysCounter
            daysLeft - expirationData.minDaysCounter > 5 -> -1
            else -> 0
        }

        // -1 never shows the badge, but 0 does.
        val showBadge = badgeShowEnabled && daysLeft in 0..5
        val showAlert = if (showBadge) {
            eventObservable.notify(EventType.SHOW_ACCOUNT_EXPIRATION_BADGE)
            // 8 hours
            System.currentTimeMillis() - appSettingsLocal.getTimeZoneOffset() >= 28800000L
        } else {
            eventObservable.notify(EventType.HIDE_ACCOUNT_EXPIRATION_BADGE)
            false
        }
        ExpirationInfo(daysLeft, showBadge, showAlert)
    }
}
