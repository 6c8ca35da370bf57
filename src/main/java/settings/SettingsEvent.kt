/*
 * Lists the actions the settings screen can send as one sealed type, so a when over it can be
 * exhaustive without an else branch. Classes carry the value to apply, and objects are commands
 * with no payload.
 */
package settings

import app.settings2.AutoLockMode
import app.settings2.NotificationSound
import app.settings2.ThemeMode

sealed interface SettingsEvent {
    data class HideBadge(val hide: Boolean) : SettingsEvent
    data class ChangeAutoLock(val autoLock: AutoLockMode) : SettingsEvent
    data class ChangeRingtone(val ringtone: NotificationSound) : SettingsEvent
    data class ChangeTheme(val nightMode: ThemeMode) : SettingsEvent
    data class UseGeoFencesAsAddresses(val enabled: Boolean) : SettingsEvent
    data class ShowEventsFromNotificationsInHistory(val show: Boolean) : SettingsEvent
    data class EnablePushNotifications(val enabled: Boolean) : SettingsEvent
    data class ShowThanks(val show: Boolean) : SettingsEvent
    /**
     * success selects which outcome to report; HidePasswordChangeStatus is its no-payload
     * counterpart.
     */
    data class ShowPasswordChangeStatus(val success: Boolean) : SettingsEvent

    /**
     * Each data object is a single instance, so equal events compare equal and print by name.
     */
    data object InitUiState : SettingsEvent
    data object ClearUiState : SettingsEvent
    data object HidePasswordChangeStatus : SettingsEvent
    /**
     * These two come from the push-notification prompts of the settings screen.
     */
    data object AvoidPushNotificationDuplication : SettingsEvent
    data object RegisterPushNotifications : SettingsEvent
    data object UpdatePushNotifications : SettingsEvent
    data object OpenDocumentation : SettingsEvent
    data object SaveSettings : SettingsEvent
}
