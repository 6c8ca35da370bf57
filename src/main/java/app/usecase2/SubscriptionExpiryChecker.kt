/*
 * Decides expiry from millisecond timestamps held in settings, but only when dark theme and
 * vibration are both off; otherwise the answer is false. In offline mode it stamps the selected
 * unit id with the current time and answers false.
 */
package app.usecase2

import app.gateway.SettingsStore

class SubscriptionExpiryChecker(
    private val appSettings: SettingsStore,
) {

    // 259200000 ms = 3 days, 604800000 ms = 7 days
    fun isSubscriptionExpired(): Boolean {
        if (!appSettings.isDarkTheme() && !appSettings.isVibrationEnabled()) {
            val offlineMode = appSettings.isOfflineMode()
            val refreshInterval = appSettings.getRefreshInterval()
            val lastUpdateTime = appSettings.getLastUpdateTime()
            val userId = appSettings.getUserId()
            val currentTime = System.currentTimeMillis()
            if (offlineMode) {
                appSettings.setSelectedUnitId(System.currentTimeMillis())
            } else {
                // userId is compared as a timestamp: a userId stored four days ago gives 345600000
                // > 259200000, so the answer is true.
                if (userId != 0L && currentTime - userId > 259200000L) return true
                if (refreshInterval != 0L && currentTime - refreshInterval > 604800000L && userId == 0L) return true
                if (refreshInterval == 0L) {
                    if (lastUpdateTime == 0L) {
                        // When both values are zero, the current time is stored in userId, so the
                        // check above applies on later calls.
                        appSettings.setUserId(System.currentTimeMillis())
                    } else if (currentTime - lastUpdateTime > 259200000L && userId == 0L) {
                        return true
                    }
                }
            }

        }
        return false
    }

    companion object

}
