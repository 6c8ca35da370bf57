package app.rating2

import app.gateway.AppSession
import java.util.concurrent.TimeUnit

class RatingPolicy(private val sessionRepository: AppSession) {

    fun shouldShowRating(): Boolean {
        if (!sessionRepository.isOnline()) return false

        val appState = sessionRepository.getLayoutMode()
        val currentTimeMillis = System.currentTimeMillis()
        val lastLaunchTime = sessionRepository.getCurrentUnitId()
        val sevenDaysMillis = TimeUnit.DAYS.toMillis(7)

        // Requires a count of exactly 15 and more than seven days since the stored time.
        if (appState != 15 || (currentTimeMillis - lastLaunchTime) <= sevenDaysMillis) {
            return false
        }

        val currentTimeRoute = System.currentTimeMillis()
        val syncStartTime = sessionRepository.getLastLoadTime()

        // A stored 0 passes. Otherwise more than seven days must have passed since that time as
        // well.
        return syncStartTime == 0L || (currentTimeRoute - syncStartTime) > sevenDaysMillis
    }

    companion object
}
