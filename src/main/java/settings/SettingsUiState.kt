/*
 * Holds the immutable state of a settings screen in one data class. Every field has a default, so
 * a bare constructor call gives a complete starting state, and a changed state is a new instance,
 * made for example with copy.
 */
package settings

import com.jalberix.wialon.domain.entities.UserMessage
import app.settings2.AutoLockMode
import app.settings2.NotificationSound
import app.settings2.ThemeMode

/**
 * passwordChangeSuccess defaults to null, a third state apart from true and false, so a false here
 * is not the same as having no value.
 */
data class SettingsUiState(
    val loading: Boolean = false,
    val username: String = "",
    val isLocalVersionLowerThan2204: Boolean = false,
    val nightMode: ThemeMode = ThemeMode.SYSTEM,
    val ringtone: NotificationSound = NotificationSound.NOT_CHOSEN,
    val useGeoFencesAsAddresses: Boolean = false,
    val autoLock: AutoLockMode = AutoLockMode.DISABLED_WITH_CHARGING,
    val canChangePassword: Boolean = false,
    val passwordChangeSuccess: Boolean? = null,
    val openDocumentation: Boolean = false,
    val appVersion: String = "",
    val userMessages: List<UserMessage> = emptyList(),
    val unreadMessagesCount: Int = 0,
    val accountExpiration: Boolean = false,
    val daysLeft: Int = 0,
    val pushNotificationsAvailable: Boolean = false,
    val pushNotificationsEnabled: Boolean = false,
    val avoidPushNotificationDuplication: Boolean = false,
    val showEventsFromNotificationsInHistory: Boolean = false,
    val showThanks: Boolean = false,
    val hideBadge: Boolean = false
)
