/*
 * Drives a settings screen in which onUiEvent sends each SettingsEvent to a handler that edits the
 * one SettingsUiState in uiState and, for stored options, passes the chosen value to
 * applyAppSettings. InitUiState starts two chains of loads. The observed current user triggers a
 * settings fetch. The message load triggers an expiration check. Both chains write the shared
 * hasUnreadMessages and expirationAlertShown flags, which decide hideBadge. Event-bus
 * subscriptions are kept as nullable ids, so each is registered once and ClearUiState can release
 * them. The push-notification handlers query device status through use cases and, when the token
 * is missing, fetch one from Firebase and retry.
 */
package settings

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.prefs.ViewState
import app.usecase.Either
import com.google.firebase.messaging.FirebaseMessaging
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.ExpirationInfo
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon_local_1504.R
import app.failure.Failure
import app.messages.MessageFlagUpdater
import app.event.EventSubscriber
import app.event.EventType
import app.navigation.ShareHelper
import app.usecase2.CurrentUserUseCase
import app.usecase2.ExpirationInfoTask
import app.usecase2.GetSessionState
import app.usecase2.GetUserSettings
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SaveSessionFlag
import app.usecase2.SettingsFlagReader
import app.usecase2.SettingsUpdateTask
import app.gateway.AppSession
import com.google.android.gms.common.GoogleApiAvailability
import app.list.getDeviceName
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.notifications4.AppSettingsUpdater
import app.notifications4.CheckNotificationStatusUseCase
import app.notifications4.NotificationStatus
import app.notifications4.RefreshNotificationDeviceUseCase
import app.notifications4.RegisterNotificationDeviceUseCase
import app.notifications4.UnregisterNotificationDeviceUseCase
import app.settings2.AutoLockMode
import app.settings2.NotificationSound
import app.settings2.ThemeMode

/**
 * Each use case is prepared by a builder-style call such as setAppInfo, configure, withValue or
 * setMessageFlag before execute, so every chain below reads as set-up followed by run.
 */
class SettingsViewModel(
    private val application: Application,
    private val loadUser: CurrentUserUseCase,
    private val loadSettings: GetUserSettings,
    private val isLocalVersionLowerThan2204: SettingsFlagReader,
    private val sessionRepository: AppSession,
    private val loadUserMessages: MessageFlagUpdater,
    private val checkAccountExpiration: ExpirationInfoTask,
    private val applyAppSettings: SettingsUpdateTask,
    private val intentNavigator: ShareHelper,
    private val eventSubscriber: EventSubscriber,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val checkPushNotifications: CheckNotificationStatusUseCase,
    private val updateFcmPushToken: AppSettingsUpdater,
    private var arePushNotificationsEnabledByUser: GetSessionState,
    private var enablePushNotificationsByUser: SaveSessionFlag,
    private var registerPushNotifications: RegisterNotificationDeviceUseCase,
    private var unregisterPushNotifications: UnregisterNotificationDeviceUseCase,
    private val updatePushNotifications: RefreshNotificationDeviceUseCase
) : AndroidViewModel(application) {

    /**
     * These hold the ids returned by eventSubscriber.subscribe. A null id means not subscribed:
     * the subscribe methods test for it so they never register twice, and the unsubscribe methods
     * reset it.
     */
    private var settingsUpdateSubscription: String? = null
    private var cmsMessagesUpdatedSubscription: String? = null
    private var cmsMessagesRemovedSubscription: String? = null
    /**
     * hasUnreadMessages and expirationAlertShown are the two inputs for hiding the badge. Each
     * path that clears one of them sets hideBadge only when the other is also false.
     */
    private var hasUnreadMessages: Boolean = false
    private var expirationAlertShown: Boolean = false
    var pushToken: String? = null
    /**
     * This job is held so fetchCurrentUser can cancel the earlier collector. Without it, repeated
     * InitUiState events would stack collectors that each refetch settings.
     */
    private var currentUserJob: Job? = null

    /**
     * Holds the latest user emitted by the observer, which getUserName reads.
     */
    private val currentUser = MutableStateFlow<AppUser?>(null)
    /**
     * This is the single source for the screen. Every change copies the current value, so fields
     * not named in the copy keep their values.
     */
    private val uiState = MutableStateFlow(SettingsUiState())
    val uiStateFlow: StateFlow<SettingsUiState> = uiState.asStateFlow()

    fun getUserName(): String? = currentUser.value?.name

    private fun fetchCurrentUser() {
        currentUserJob?.cancel()
        currentUserJob = viewModelScope.launch {
            // collectLatest drops the work for an older emission when a newer one arrives. A
            // successful emission stores the user, shows its name (empty when the user is null)
            // and reloads settings. A failure only ends loading.
            loadUser.observeCurrentUser().collectLatest { resource ->
                resource.fold(
                    { clearUserLoadError(it) },
                    { user ->
                        currentUser.value = user
                        uiState.value = uiState.value.copy(username = user?.name.orEmpty())
                        fetchSettings()
                    }
                )
            }
        }
    }

    /**
     * On success this stores the list and unread count, updates the unread flag and then always
     * chains the expiration check. A failure only clears loading and skips that check.
     */
    private fun reloadUserMessages() {
        loadUserMessages.setMessageFlag(false).execute {
            it.fold(::clearUserLoadError) { userMessages ->
                val unreadMessages = userMessages.filter { it.isRead == false }
                val unreadCount = unreadMessages.size
                uiState.value = uiState.value.copy(
                    userMessages = userMessages,
                    unreadMessagesCount = unreadCount
                )
                // An empty list leaves hasUnreadMessages unchanged. Here the badge is hidden when
                // every message is read and no expiration alert is shown.
                if (userMessages.isNotEmpty()) {
                    if (unreadMessages.isEmpty()) {
                        hasUnreadMessages = false
                        if (!expirationAlertShown) {
                            uiState.value = uiState.value.copy(hideBadge = true)
                        }
                    } else {
                        hasUnreadMessages = true
                    }
                }
                // This runs after the unread flag is set above, so handleExpirationInfo sees the
                // current hasUnreadMessages when it decides hideBadge.
                fetchAccountExpiration()
            }
        }
    }

    /**
     * A removal reloads through fetchUserMessages. Unlike reloadUserMessages, that path does not
     * chain the expiration check, and it treats an empty list as having no unread messages.
     */
    private fun onCmsMessagesRemoved() {
        fetchUserMessages()
    }

    private fun onCmsMessagesUpdated() {
        reloadUserMessages()
    }

    /**
     * The stored id guards this, so repeated InitUiState events keep one handler per event type.
     */
    private fun subscribeCmsMessagesUpdated() {
        if (cmsMessagesUpdatedSubscription == null) {
            cmsMessagesUpdatedSubscription = eventSubscriber.subscribe(EventType.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS, ::onCmsMessagesUpdated)
        }
    }

    private fun subscribeCmsMessagesRemoved() {
        if (cmsMessagesRemovedSubscription == null) {
            cmsMessagesRemovedSubscription = eventSubscriber.subscribe(EventType.CMS_MESSAGES_REMOVED, ::onCmsMessagesRemoved)
        }
    }

    private fun onSettingsUpdate() {
        fetchSettings()
    }

    /**
     * This is called only from applySettings, so it registers after the first successful settings
     * load. Later SETTINGS_UPDATE events refetch the settings.
     */
    private fun subscribeSettingsUpdate() {
        if (settingsUpdateSubscription == null) {
            settingsUpdateSubscription = eventSubscriber.subscribe(EventType.SETTINGS_UPDATE, ::onSettingsUpdate)
        }
    }

    /**
     * Runs the settings task with its default arguments and discards the result.
     */
    private fun applyDefaultAppSettings() {
        applyAppSettings.configure().execute { }
    }

    /**
     * Updates the state first, stores the ordinal, then applies it to the platform: on Android S
     * and newer through UiModeManager, otherwise through AppCompatDelegate. Both calls take the
     * ordinal as the night-mode value, so the order of the ThemeMode entries must match those
     * constants.
     */
    private fun setDarkMode(themeMode: ThemeMode) {
        uiState.value = uiState.value.copy(nightMode = themeMode)
        applyAppSettings.configure(streamBuffer = themeMode.ordinal).execute()
        // Any exception from the platform call is printed and swallowed. The state and the stored
        // value are already updated by then.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val uiModeManager = application.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
                uiModeManager?.setApplicationNightMode(themeMode.ordinal)
            } else {
                AppCompatDelegate.setDefaultNightMode(themeMode.ordinal)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Follows the same pattern as the other setters. The stored ordinal is read back by index in
     * applySettings, so reordering NotificationSound would change which sound a saved value
     * selects.
     */
    private fun setRingtone(sound: NotificationSound) {
        uiState.value = uiState.value.copy(ringtone = sound)
        applyAppSettings.configure(video4Statrt = sound.ordinal).execute()
    }

    /**
     * Stores the Boolean through the streamEnable parameter. applySettings reads it back as
     * isShowNotificationEventsInHistory.
     */
    private fun setHistoryNotifications(show: Boolean) {
        uiState.value = uiState.value.copy(showEventsFromNotificationsInHistory = show)
        applyAppSettings.configure(streamEnable = show).execute()
    }

    /**
     * Stores the AutoLockMode ordinal, which applySettings reads back by index from
     * blockScreenMode.
     */
    private fun setBlockScreenMode(mode: AutoLockMode) {
        uiState.value = uiState.value.copy(autoLock = mode)
        applyAppSettings.configure(streamQuality = mode.ordinal).execute()
    }

    /**
     * Each unsubscribe does nothing when no id is stored. Otherwise it clears the id, so a later
     * subscribe can register again.
     */
    private fun unsubscribeCmsMessagesUpdated() {
        cmsMessagesUpdatedSubscription?.let {
            eventSubscriber.unsubscribe(it)
            cmsMessagesUpdatedSubscription = null
        }
    }

    private fun unsubscribeCmsMessagesRemoved() {
        cmsMessagesRemovedSubscription?.let {
            eventSubscriber.unsubscribe(it)
            cmsMessagesRemovedSubscription = null
        }
    }

    private fun unsubscribeSettingsUpdate() {
        settingsUpdateSubscription?.let {
            eventSubscriber.unsubscribe(it)
            settingsUpdateSubscription = null
        }
    }

    private fun fetchUserMessages() {
        loadUserMessages.setMessageFlag(false).execute(::handleUserMessagesResult)
    }

    /**
     * Passes true to setExpirationFlag and sends the result to handleAccountExpiration.
     */
    private fun fetchAccountExpiration() {
        checkAccountExpiration.setExpirationFlag(true).execute(::handleAccountExpiration)
    }

    private fun handleUserMessagesResult(result: Either<Failure, List<UserMessage>>) {
        result.fold(::ignoreMessagesFailure, ::onUserMessagesLoaded)
    }

    private fun ignoreMessagesFailure(failure: Failure?) {
        // Ignore messages load errors
    }

    /**
     * Unlike reloadUserMessages, this counts an empty list as fully read, and it never sets
     * hasUnreadMessages to true. A removal can therefore only lower that flag.
     */
    private fun onUserMessagesLoaded(messages: List<UserMessage>): List<UserMessage> {
        val unreadCount = messages.count { it.isRead == false }
        uiState.value = uiState.value.copy(
            userMessages = messages,
            unreadMessagesCount = unreadCount
        )
        // The badge is hidden only when there is neither an unread message nor an expiration alert
        if (messages.isEmpty() || unreadCount == 0) {
            hasUnreadMessages = false
            if (!expirationAlertShown) {
                uiState.value = uiState.value.copy(hideBadge = true)
            }
        }
        return messages
    }

    private fun handleAccountExpiration(result: Either<Failure, Any>) {
        // The payload is cast to ExpirationInfo, so any other type throws ClassCastException. A
        // failure only clears loading.
        result.fold(::clearUserLoadError) { handleExpirationInfo(it as ExpirationInfo) }
    }

    /**
     * Example: with shouldShowAlert false and hasUnreadMessages false, hideBadge becomes true.
     * With shouldShowAlert true, the flag is raised and the badge is left as it is. These paths
     * never set hideBadge back to false.
     */
    private fun handleExpirationInfo(info: ExpirationInfo): ExpirationInfo {
        uiState.value = uiState.value.copy(
            accountExpiration = info.shouldShowAlert,
            daysLeft = info.daysLeft
        )
        if (info.shouldShowAlert) {
            expirationAlertShown = true
        } else {
            expirationAlertShown = false
            if (!hasUnreadMessages) {
                uiState.value = uiState.value.copy(hideBadge = true)
            }
        }
        return info
    }

    /**
     * Serves as the failure branch of the user, message and expiration loads. It only ends loading
     * and returns the failure unchanged.
     */
    private fun clearUserLoadError(failure: Failure): Failure {
        uiState.value = uiState.value.copy(loading = false)
        return failure
    }

    /**
     * Replaces the whole state with defaults and drops the three subscriptions. The user collector
     * in currentUserJob keeps running until viewModelScope ends or the next initialize cancels it.
     */
    private fun resetState() {
        uiState.value = SettingsUiState()
        unsubscribeSettingsUpdate()
        unsubscribeCmsMessagesUpdated()
        unsubscribeCmsMessagesRemoved()
    }

    private fun fetchSettings() {
        loadSettings.execute(::handleSettingsResult)
    }

    private fun handleSettingsResult(result: Either<Failure, Settings>) {
        result.fold(::handleSettingsFailure) { applySettings(it) }
    }

    private fun handleSettingsFailure(failure: Failure): Failure {
        uiState.value = uiState.value.copy(loading = false)
        return failure
    }

    /**
     * Each stored integer indexes the enum entries, so an out-of-range value throws
     * IndexOutOfBoundsException. For example, a darkMode of 1 selects ThemeMode.entries[1].
     * openDocumentation is true only for the two listed package names.
     */
    private fun applySettings(settings: Settings) {
        uiState.value = uiState.value.copy(
            loading = false,
            isLocalVersionLowerThan2204 = isLocalVersionLowerThan2204.isEnabled(),
            nightMode = ThemeMode.entries[settings.darkMode],
            ringtone = NotificationSound.entries[settings.ringtoneId],
            useGeoFencesAsAddresses = settings.isUseGeofencesInsteadAddress,
            autoLock = AutoLockMode.entries[settings.blockScreenMode],
            canChangePassword = sessionRepository.canChangePassword(),
            openDocumentation = application.packageName == "com.jalberix.wialon_client" || application.packageName == "com.jalberix.wialon_local_1504",
            appVersion = getAppVersionName(),
            showEventsFromNotificationsInHistory = settings.isShowNotificationEventsInHistory
        )
        // Because the subscription is made here and not in initialize, settings updates are
        // ignored until a first load succeeds.
        subscribeSettingsUpdate()
    }

    /**
     * Enabling runs the status check, which may fetch a token and register the device. Disabling
     * saves the user's choice as false and unregisters this device. Both pass the app name,
     * package name and device name.
     */
    private fun shareApp(enabled: Boolean) {
        uiState.value = uiState.value.copy(pushNotificationsEnabled = enabled)
        if (enabled) {
            checkPushNotificationStatus(application, application.resources.getString(R.string.app_name), application.packageName, getDeviceName())
        } else {
            disablePushNotifications(application.resources.getString(R.string.app_name), application.packageName, getDeviceName())
        }
    }

    private fun disablePushNotifications(appName: String, packageName: String, devName: String) {
        enablePushNotificationsByUser.withValue(false).execute()
        unregisterPushNotifications.setAppInfo(appName, packageName, devName).execute()
    }

    private fun setPushNotificationsEnabled(enabled: Boolean) {
        uiState.value = uiState.value.copy(useGeoFencesAsAddresses = enabled)
        applyAppSettings.configure(streamAutoStart = enabled).execute()
    }

    private fun refreshPushNotifications(context: Context, appName: String, owner: String, appVersion: String) {
        // Availability mirrors ViewState.canNavigate. When that is false, the check is skipped and
        // pushNotificationsEnabled keeps its value.
        uiState.value = uiState.value.copy(pushNotificationsAvailable = ViewState.canNavigate)
        if (!ViewState.canNavigate) return
        checkPushNotifications.setAppInfo(appName, owner, appVersion).execute { result ->
            result.fold(
                { handleRefreshPushFailure(it, context, appName, owner, appVersion) },
                { handleRegisterPushResult(it, appName, owner, appVersion, context) }
            )
        }
    }

    /**
     * Only a missing-token failure is acted on. It fetches a token with refresh set to true, which
     * reruns refreshPushNotifications. Other failures are ignored.
     */
    private fun handleRefreshPushFailure(failure: Failure?, context: Context, appName: String, owner: String, appVersion: String) {
        if (failure is Failure.MissingPushToken) {
            registerFcmToken(context, appName, owner, appVersion, true)
        }
    }

    /**
     * Allowed shows the switch off. Restricted shows it on when canNavigate is true; otherwise it
     * shows it off, saves true as the user's choice and unregisters. Unavailable shows it off,
     * then reads the saved choice.
     */
    private fun handleRegisterPushResult(status: NotificationStatus, appName: String, owner: String, appVersion: String, context: Context) {
        when (status) {
            is NotificationStatus.Allowed -> {
                uiState.value = uiState.value.copy(pushNotificationsEnabled = false)
            }
            is NotificationStatus.Restricted -> {
                if (ViewState.canNavigate) {
                    uiState.value = uiState.value.copy(pushNotificationsEnabled = true)
                } else {
                    uiState.value = uiState.value.copy(pushNotificationsEnabled = false)
                    enablePushNotificationsByUser.withValue(true).execute()
                    unregisterPushNotifications.setAppInfo(appName, owner, appVersion).execute()
                }
            }
            is NotificationStatus.Unavailable -> {
                uiState.value = uiState.value.copy(pushNotificationsEnabled = false)
                // The switch turns on and the full check runs only when canNavigate is true and
                // the saved choice is true. A failed read leaves the switch off.
                arePushNotificationsEnabledByUser.execute { result ->
                    result.fold(
                        { },
                        { enabled ->
                            if (ViewState.canNavigate && enabled) {
                                uiState.value = uiState.value.copy(pushNotificationsEnabled = true)
                                checkPushNotificationStatus(context, appName, owner, appVersion)
                            } else {
                                uiState.value = uiState.value.copy(pushNotificationsEnabled = false)
                            }
                        }
                    )
                }
            }
        }
    }

    private fun updatePushNotificationsSettings(appName: String, name: String, devName: String) {
        updatePushNotifications.setAppInfo(appName, name, devName).execute()
    }

    private fun revokePushNotifications(appName: String, appVersion: String, owner: String) {
        registerPushNotifications.setAppInfo(appName, appVersion, owner).execute()
    }

    /**
     * This is the action behind OpenDocumentation: it calls openFeedback on ShareHelper.
     */
    private fun navigateBack() {
        intentNavigator.openFeedback()
    }

    /**
     * Allowed raises avoidPushNotificationDuplication, which the screen clears with the
     * AvoidPushNotificationDuplication event. Unavailable runs the register use case through
     * revokePushNotifications. Restricted does nothing.
     */
    private fun handleEnablePushResult(status: NotificationStatus, appName: String, owner: String, appVersion: String) {
        when (status) {
            is NotificationStatus.Allowed -> {
                uiState.value = uiState.value.copy(avoidPushNotificationDuplication = true)
            }
            is NotificationStatus.Restricted -> {
                // No action
            }
            is NotificationStatus.Unavailable -> {
                revokePushNotifications(appName, owner, appVersion)
            }
        }
    }

    private fun checkPushNotificationStatus(context: Context, appName: String, ownerName: String, devName: String) {
        checkPushNotifications.setAppInfo(appName, ownerName, devName).execute { result ->
            result.fold(
                { handlePushCheckFailure(it, context, appName, ownerName, devName) },
                { handleEnablePushResult(it, appName, ownerName, devName) }
            )
        }
    }

    /**
     * A missing token is fetched with refresh set to false, so the retry goes back through
     * checkPushNotificationStatus.
     */
    private fun handlePushCheckFailure(failure: Failure?, context: Context, appName: String, ownerName: String, devName: String) {
        if (failure is Failure.MissingPushToken) {
            registerFcmToken(context, appName, ownerName, devName, false)
        }
    }

    // Fetches a fresh FCM token (only when Google Play services are available) and retries the push check
    private fun registerFcmToken(context: Context, appName: String, appVersion: String, owner: String, refresh: Boolean) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            // Only a success listener is attached, so the retry happens only after a token task
            // succeeds.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                onPushTokenReceived(refresh, context, appName, appVersion, owner, token)
            }
        }
    }

    /**
     * A null token is not saved, but the retry chosen by refresh still runs.
     */
    private fun onPushTokenReceived(refresh: Boolean, context: Context, appName: String, appVersion: String, owner: String, token: String?) {
        if (token != null) {
            updateFcmPushToken.saveAppName(token)
        }
        if (refresh) {
            refreshPushNotifications(context, appName, appVersion, owner)
        } else {
            checkPushNotificationStatus(context, appName, appVersion, owner)
        }
    }

    /**
     * Returns the same fallback text when versionName is null or when the package lookup throws.
     */
    private fun getAppVersionName(): String {
        return try {
            val versionName = application.packageManager.getPackageInfo(application.packageName, 0).versionName
            versionName ?: "unknown version"
        } catch (ignored: Exception) {
            "unknown version"
        }
    }

    /**
     * Loading is set first, so the first clearUserLoadError, handleSettingsFailure or
     * applySettings call ends it. The push status, user, messages and subscriptions all start
     * here. Only user-to-settings and messages-to-expiration are chained.
     */
    private fun initialize() {
        uiState.value = uiState.value.copy(loading = true)
        refreshPushNotifications(application, application.resources.getString(R.string.app_name), application.packageName, getDeviceName())
        fetchCurrentUser()
        reloadUserMessages()
        subscribeCmsMessagesUpdated()
        subscribeCmsMessagesRemoved()
    }

    /**
     * This is the screen's single entry point. Events without a payload match as objects, and the
     * others carry the value to apply.
     */
    fun onUiEvent(uiEvent: SettingsEvent) {
        when (uiEvent) {
            SettingsEvent.InitUiState -> initialize()
            SettingsEvent.ClearUiState -> resetState()
            SettingsEvent.SaveSettings -> applyDefaultAppSettings()
            is SettingsEvent.ChangeTheme -> setDarkMode(uiEvent.nightMode)
            is SettingsEvent.ChangeRingtone -> setRingtone(uiEvent.ringtone)
            is SettingsEvent.UseGeoFencesAsAddresses -> setPushNotificationsEnabled(uiEvent.enabled)
            is SettingsEvent.ChangeAutoLock -> setBlockScreenMode(uiEvent.autoLock)
            is SettingsEvent.ShowPasswordChangeStatus -> uiState.value = uiState.value.copy(passwordChangeSuccess = uiEvent.success)
            // Setting the value to null clears the password-change status.
            SettingsEvent.HidePasswordChangeStatus -> uiState.value = uiState.value.copy(passwordChangeSuccess = null)
            SettingsEvent.OpenDocumentation -> navigateBack()
            is SettingsEvent.EnablePushNotifications -> shareApp(uiEvent.enabled)
            // Resets the flag that handleEnablePushResult raises for the Allowed status.
            SettingsEvent.AvoidPushNotificationDuplication -> uiState.value = uiState.value.copy(avoidPushNotificationDuplication = false)
            SettingsEvent.UpdatePushNotifications -> updatePushNotificationsSettings(application.resources.getString(R.string.app_name), application.packageName, getDeviceName())
            // RegisterPushNotifications goes through revokePushNotifications, which runs
            // registerPushNotifications with the app name, package name and device name.
            SettingsEvent.RegisterPushNotifications -> revokePushNotifications(application.resources.getString(R.string.app_name), application.packageName, getDeviceName())
            is SettingsEvent.ShowEventsFromNotificationsInHistory -> setHistoryNotifications(uiEvent.show)
            is SettingsEvent.ShowThanks -> uiState.value = uiState.value.copy(showThanks = uiEvent.show)
            is SettingsEvent.HideBadge -> uiState.value = uiState.value.copy(hideBadge = uiEvent.hide)
        }
    }

    /**
     * Posts a fixed analytics event and leaves uiState untouched.
     */
    fun logCardSettingsEvent() {
        analyticsPostEvent.postEvent(
            AnalyticsEvent("card_settings", "card_settings_param", "settings")
        )
    }
}
