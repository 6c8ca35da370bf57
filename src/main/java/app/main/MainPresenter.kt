/*
 * Presenter for a MessagesView that, once the view is attached, subscribes to app events, runs use
 * cases and keeps a synchronized set of pending alert categories. Events and use-case results add
 * or remove categories; each change passes through updateViewState, which combines the set with
 * ViewState flags and makes one call from each of three pairs of view methods in
 * updateUiForMessages. attachView must run first: it registers the subscriptions and sets
 * pendingCameraOpen, which clearSelection later consumes. clearSelection also stamps the time that
 * resumeUpdates compares against and may set retryLoadRequested, which retryLoad consumes. Push
 * setup forms a loop in which addMessage asks for the notification status and, on a missing token,
 * fetches a Firebase token, saves it and calls addMessage again.
 */
package app.main

import android.content.Context
import android.os.Build
import app.analytics.UserStatsBuilder
import app.alerts.FeedbackReporter
import app.blocking.AlertCheckUseCase
import app.blocking.BlockNoticeUseCase
import ui.AlertConfig
import ui.AppConfig
import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.messages.MessageFlagUpdater
import app.messages.MessageIdUpdater
import app.menu.LoadNavigationMenuUseCase
import app.migration2.MigrationWorker
import app.model.NavMenuItem
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.navigation.ShareHelper
import app.notifications4.AppSettingsUpdater
import app.notifications4.CheckNotificationStatusUseCase
import app.notifications4.GetNotificationsByTypeUseCase
import app.notifications4.NotificationStatus
import app.notifications4.RefreshNotificationDeviceUseCase
import app.notifications4.RegisterNotificationDeviceUseCase
import app.mapping.NavigationMenuMapper
import app.prefs.ViewState
import app.session3.HasValidSessionTask
import app.usecase.Either
import app.usecase.ignoreResult
import app.usecase2.AppSettingsHolder
import app.usecase2.AppSettingsLookupTask
import app.usecase2.EnableAppFlag
import app.usecase2.EnableAppSettingFlag
import app.usecase2.ExpirationInfoTask
import app.usecase2.GetAppSettingFlag
import app.usecase2.GetAppSettings
import app.usecase2.GetUserSettings
import app.usecase2.PollItemStates
import app.usecase2.PostAnalyticsEvent
import app.usecase2.RootedDeviceAnalyticsUseCase
import app.usecase2.SaveAppLaunchTime
import app.usecase2.SaveFlagUseCase
import app.usecase2.SaveLastOpenTimeUseCase
import app.usecase2.SaveLastSyncTime
import app.usecase2.SubscriptionExpiryChecker
import app.usecase2.WhatNewChecker
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ExpirationInfo
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Every collaborator is injected; the presenter's own state is the alert set and the four fields
 * below, and it reaches the view only through withView blocks.
 */
class MainPresenter(
    private val context: Context,
    private val listenEvents: PollItemStates,
    private val isFirstStart: GetAppSettingFlag,
    private val checkWhatsNew: WhatNewChecker,
    private val checkRateMeDialog: SubscriptionExpiryChecker,
    private val checkSurveyDialog: AppSettingsHolder,
    private val setRateLaterDate: SaveLastSyncTime,
    private val setAccountExpirationAlertShownDate: SaveLastOpenTimeUseCase,
    private val setSurveyLaterDate: SaveAppLaunchTime,
    private val setNeverShowRateDialog: EnableAppFlag,
    private val setNeverShowSurveyDialog: EnableAppSettingFlag,
    private val getFeedbackInfo: UserStatsBuilder,
    private val getLaterCount: GetAppSettings,
    private val getSurveyLaterCount: AppSettingsLookupTask,
    private val setIsFirstStart: SaveFlagUseCase,
    subscriber: EventSubscriber,
    private val checkAccountExpiration: ExpirationInfoTask,
    private val loadSettings: GetUserSettings,
    private val getUserMessages: MessageFlagUpdater,
    private val appNavigator: Navigator,
    private val intentNavigator: ShareHelper,
    private val setMessageRead: MessageIdUpdater,
    private val checkPushes: CheckNotificationStatusUseCase,
    private val registerPushes: RegisterNotificationDeviceUseCase,
    private val updatePushes: RefreshNotificationDeviceUseCase,
    private val updateFcmToken: AppSettingsUpdater,
    private val getWialonLocalExpiredDate: AlertCheckUseCase,
    private val getUnreadNotifications: GetNotificationsByTypeUseCase,
    private val migrateSettingsIfNeeded: MigrationWorker,
    private val getLocalExpirationInfo: BlockNoticeUseCase,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val ifDeviceRootedSendAnalyticsEvent: RootedDeviceAnalyticsUseCase,
    private val getNavigationMenuItems: LoadNavigationMenuUseCase,
    private val isOnboardingForVideoRequired: HasValidSessionTask
) : EventRegistry<MessagesView>(subscriber), MessagesPresenter {

    // Being a set, adding a category twice leaves one entry, so a repeated event does not stack.
    // It is mutated from event callbacks as well as from use-case results, hence the synchronized
    // wrapper.
    private val alerts = Collections.synchronizedSet(mutableSetOf<MessageCategory>())
    // Guards showCmsMessage so a message is presented only once; only
    // CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS resets it, and hiding the CMS alert does not.
    private var hasCmsMessagesVisible = false
    // Set in attachView from the what's-new check and consumed once in clearSelection.
    private var pendingCameraOpen = false
    // Set when the onboarding check returns true; retryLoad then runs the deferred first-start
    // check once and clears it.
    private var retryLoadRequested = false
    // Long.MAX_VALUE marks "never stamped": now minus it is negative, so the 10-second test in
    // resumeUpdates fails until clearSelection records a real time.
    private var lastResumeTimestamp = Long.MAX_VALUE

    // The superclass call comes first so the view is registered before any callback below reaches
    // withView.
    override fun attachView(view: MessagesView) {
        super.attachView(view)
        // Both migration outcomes are folded into empty handlers, so success and failure are
        // treated alike.
        migrateSettingsIfNeeded.execute { result ->
            result.fold({}, {})
        }
        // 1. Реагировать на события
        pendingCameraOpen = checkWhatsNew.shouldShowWhatsNew()
        // The notification and report events only toggle the NOTIFICATIONS or REPORTS category;
        // the view argument is passed along but not used by those handlers.
        subscribeOnce(EventType.ALL_NOTIFICATIONS_READ) {
            withView { lw -> executeAllNotificationsRead(lw) }
        }
        subscribeOnce(EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED) {
            withView { lw -> executeNewNotificationRerun(lw) }
        }
        subscribeOnce(EventType.REPORT_READY) {
            withView { lw -> executeReportReady(lw) }
        }

        subscribeOnce(EventType.REPORT_SHOWN) {
            withView { lw -> executeReportShown(lw) }
        }

        // A refresh still adds the CMS alert, but while hasCmsMessagesVisible is true no new
        // message is presented.
        subscribeOnce(EventType.CMS_MESSAGES_UPDATED) {
            loadUserMessages()
        }

        // This path can only clear the CMS alert, never add it.
        subscribeOnce(EventType.CMS_MESSAGES_REMOVED) {
            reloadUserMessages()
        }

        // Resetting the flag before loading lets showCmsMessage present the first unread message
        // again.
        subscribeOnce(EventType.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS) {
            hasCmsMessagesVisible = false
            loadUserMessages()
        }

        subscribeOnce(EventType.HIDE_ACCOUNT_EXPIRATION_BADGE) {
            withView { lw -> executeAccountExpiration(lw) }
        }

        // The expiration badge is shown only after settings load successfully; the loaded value
        // itself is discarded, and a failure leaves the alert set unchanged.
        subscribeOnce(EventType.SHOW_ACCOUNT_EXPIRATION_BADGE) {
            loadSettings.execute { load ->
                load.fold({}, { _ ->
                    withView { lw -> executeShowAccountExpiration(lw) }
                })
            }
        }

        subscribeOnce(EventType.SESSION_EXPIRED) {
            withView {
                appNavigator.openActiveLogin()
            }
        }

        // Reloading the menu also rewrites the ViewState feature flags in
        // applyNotificationSettings.
        subscribeOnce(EventType.MENU_UPDATED) {
            withView {
                loadNavigationMenuItems()
            }
        }

        // The success value is passed to executeCheckAccountExpiration, which may add the
        // EXPIRATION category and ask the view for a popup.
        checkAccountExpiration.setExpirationFlag(true).execute { result ->
            result.fold({}, { ex ->
                withView { lw -> executeCheckAccountExpiration(ex as ExpirationInfo, lw) }
            })
        }

        //send device model
        val deviceModel = Build.MODEL
        // The result is dropped by the empty callback.
        ifDeviceRootedSendAnalyticsEvent.setDeviceModel(deviceModel).execute {}
        loadUserMessages()
        loadUnreadNotifications()
        // Installs a session-restored hook that keeps reinstalling itself.
        scheduleRefresh()
    }

    // Marks the message read and reloads messages only on success, so the CMS badge can clear; a
    // failure changes nothing.
    override fun changeTab(messageId: Int) {
        setMessageRead.setMessageId(messageId).execute {
            it.fold({}, {
                loadUserMessages()
            })
        }
    }

    // Starts the use case and discards its result.
    override fun stopSync() {
        setAccountExpirationAlertShownDate.ignoreResult()
    }

    // Feedback is sent only when at least one FirebaseApp is initialised and the stats load
    // succeeds; the never-show-rate flag is set in every case.
    override fun searchMessages(text: String) {
        val msg = FirebaseApp.getApps(context)
        if (!msg.isEmpty()) {
            getFeedbackInfo.execute { stats ->
                stats.fold({}, { info ->
                    FeedbackReporter.sendFeedback(info, text)
                })
            }
        }
        setNeverShowRateDialog.execute {}
    }

    // Refreshes the push device registration with the given app info; the result is ignored.
    override fun deleteMessage(currentAppName: String, currentAppId: String, currentDevice: String) {
        updatePushes.setAppInfo(currentAppName, currentAppId, currentDevice).ignoreResult()
    }

    // Example: stamped at 1,000,000 ms and called at 1,012,000 ms with the subscription expired,
    // the 12,000 ms difference exceeds 10,000, so loading is hidden and the method returns.
    override fun resumeUpdates() {
        if (checkRateMeDialog.isSubscriptionExpired() && System.currentTimeMillis() - lastResumeTimestamp > 10000L) {
            withView {
                it.hideLoading()
            }
            return
        }
        Locale.getDefault().language
        FirebaseApp.getApps(context).isEmpty()
    }

    // The later-count becomes a suffix: a count of 3 gives the label "later(3)", while 1 or less
    // gives plain "later".
    override fun rateLater() {
        setRateLaterDate.execute { /* nothing */ }
        getLaterCount.execute { laterCount ->
            laterCount.fold({}, { count ->
                val attempts = if (count > 1) "($count)" else ""
                analyticsPostEvent.withEvent(AnalyticsEvent("Rate", "Like", "later$attempts"))
                    .execute {}
            })
        }
    }

    // Records the positive answer, hides progress and stops further rate prompts.
    override fun pauseUpdates() {
        analyticsPostEvent.withEvent(AnalyticsEvent("Rate", "Like", "yes")).execute {}
        withView {
            it.hideProgress()
        }
        setNeverShowRateDialog.execute {}
    }

    // Records the negative answer and shows an error; unlike pauseUpdates, it does not set the
    // never-show flag.
    override fun releaseResources() {
        analyticsPostEvent.withEvent(AnalyticsEvent("Rate", "Like", "no")).execute {}
        withView {
            it.showError()
        }
    }

    override fun resetFilters() {
        setNeverShowRateDialog.execute {}
    }

    // The result is routed to showUnreadMessages, which decides between showing and hiding CMS
    // messages.
    private fun loadUserMessages() {
        // Init cms messages count
        getUserMessages.setMessageFlag(false).execute(::showUnreadMessages)
    }

    // Example: [read, unread, unread] leaves two unread messages, so showCmsMessage runs; an empty
    // or fully read list runs hideCmsMessages. A failure is ignored.
    private fun showUnreadMessages(result: Either<Failure, List<UserMessage>>) {
        result.fold(::ignoreUserMessagesFailure, { messages ->
            val unreadMsg = messages.filter { it.isRead == false }
            if (unreadMsg.isNotEmpty()) withView {
                showCmsMessage(unreadMsg, it)
            } else withView {
                hideCmsMessages(it)
            }
        })
    }

    private fun ignoreUserMessagesFailure(@Suppress("UNUSED_PARAMETER") failure: Failure) {}

    // The CMS alert is added on every call, but content is presented only while the flag is false:
    // more than one unread message opens details of the first, exactly one shows it directly.
    private fun showCmsMessage(messages: List<UserMessage>, view: MessagesView) {
        addPendingAlert(MessageCategory.CMS_MESSAGES)
        if (!hasCmsMessagesVisible) {
            if (messages.size > 1)
                view.showMessageDetails(messages.first())
            else
                view.showMessage(messages.first())
            hasCmsMessagesVisible = true
        }
    }

    // Only the alert is removed; hasCmsMessagesVisible stays set.
    private fun hideCmsMessages(view: MessagesView) {
        removePendingAlert(MessageCategory.CMS_MESSAGES)
    }

    // Unlike loadUserMessages, this path never adds the alert or presents a message; it only
    // clears the badge once nothing is unread.
    private fun reloadUserMessages() {
        getUserMessages.setMessageFlag(false).execute { result ->
            result.fold({}, { messages ->
                // Hide the badge unless some message is unread
                if (messages.isEmpty() || messages.filter { it.isRead == false }.isEmpty()) {
                    withView {
                        removePendingAlert(MessageCategory.CMS_MESSAGES)
                    }
                }
            })
        }
    }

    // The alert is added only for a non-empty list; an empty list or a failure leaves any existing
    // NOTIFICATIONS alert in place.
    private fun loadUnreadNotifications() {
        getUnreadNotifications.setType(1).execute {
            it.fold({}, { messages ->
                if (messages.isNotEmpty()) withView {
                    addPendingAlert(MessageCategory.NOTIFICATIONS)
                }
            })
        }
    }

    // The view state is recomputed even if the set did not change.
    private fun addPendingAlert(category: MessageCategory) {
        alerts.add(category)
        updateViewState()
    }

    private fun removePendingAlert(category: MessageCategory) {
        alerts.remove(category)
        updateViewState()
    }

    // Example: with alerts {CMS_MESSAGES, NOTIFICATIONS} and canNavigate false, hasContent is true
    // and mustLocateFirst is false, so the view gets showContent and scrollToTop. The four values
    // are read before launching, so the launched block works on a snapshot taken at this call.
    private fun updateViewState() {
        val hasContent = alerts.contains(MessageCategory.CMS_MESSAGES)
        val hasGate = alerts.contains(MessageCategory.EXPIRATION)
        val allowNav = ViewState.canNavigate
        val mustLocateFirst = allowNav && alerts.contains(MessageCategory.NOTIFICATIONS)
        val routeAvailable = alerts.contains(MessageCategory.REPORTS) && ViewState.isRouteSelectedAndTracksVisible
        // Event listeners call this off the main thread; the view is reached on it, as use case results are.
        scope.launch { withView { view -> updateUiForMessages(hasContent, hasGate, mustLocateFirst, routeAvailable, view) } }
    }

    // The handlers from here to executeAccountExpiration ignore their view parameter and only
    // change the alert set.
    private fun executeNewNotificationRerun(view: MessagesView) {
        addPendingAlert(MessageCategory.NOTIFICATIONS)
    }

    private fun executeAllNotificationsRead(view: MessagesView) {
        removePendingAlert(MessageCategory.NOTIFICATIONS)
    }

    private fun executeReportReady(view: MessagesView) {
        addPendingAlert(MessageCategory.REPORTS)
    }

    private fun executeReportShown(view: MessagesView) {
        removePendingAlert(MessageCategory.REPORTS)
    }

    private fun executeAccountExpiration(view: MessagesView) {
        removePendingAlert(MessageCategory.EXPIRATION)
    }

    // Each pair is decided on its own, so every call makes exactly three view calls, one from each
    // if/else.
    private fun updateUiForMessages(hasMessages: Boolean, hasExpiration: Boolean, mustFetchNotifications: Boolean, isRouteAvailable: Boolean, view: MessagesView) {
        if (!hasMessages && !hasExpiration) {
            view.showSettingsTab()
        } else {
            view.showContent()
        }
        if (mustFetchNotifications) {
            view.showNotifications()
        } else {
            view.scrollToTop()
        }
        if (isRouteAvailable) {
            view.closeScreen()
        } else {
            view.hideEmptyState()
        }
    }

    // Same effect as addPendingAlert(EXPIRATION), written out inline.
    private fun executeShowAccountExpiration(view: MessagesView) {
        alerts.add(MessageCategory.EXPIRATION)
        updateViewState()
    }

    // Clears REPORTS, as the REPORT_SHOWN event does.
    override fun goBack() {
        removePendingAlert(MessageCategory.REPORTS)
    }

    // Opens the default screen only after the message is marked read successfully.
    override fun selectItem(i: Int) {
        setMessageRead.setMessageId(i).execute {
            it.fold({}, {
                withView { appNavigator.openDefaultScreen() }
            })
        }
    }

    // The stamp taken here is the baseline for resumeUpdates.
    override fun clearSelection() {
        lastResumeTimestamp = System.currentTimeMillis()

        if (AlertConfig.isLocalServer) {
            getWialonLocalExpiredDate.execute { result ->
                result.fold({}, ::handleExpirationDate)
            }
        }

        // The camera list opens at most once per attach, because the flag is cleared right after.
        if (pendingCameraOpen) {
            appNavigator.openCameraList()
            pendingCameraOpen = false
        }

        // A failed onboarding check falls back to the first-start check. A true result shows the
        // empty state and defers that check to retryLoad; false runs it at once. If route search
        // is not ready, the check runs directly.
        if (ViewState.isRouteSearchReady)
            isOnboardingForVideoRequired.execute {
                it.fold({
                    checkFirstStart()
                }, {
                    withView { view ->
                        if (it) {
                            retryLoadRequested = true
                            view.showEmptyState()
                        } else {
                            checkFirstStart()
                        }
                    }
                })
            }
        else checkFirstStart()

        // The menu loads on every call, whichever branch ran above.
        loadNavigationMenuItems()
    }

    // A failure is dropped and the first-start flag is not saved.
    private fun checkFirstStart() {
        isFirstStart.execute { isFirstStart ->
            isFirstStart.fold(::ignoreFirstStartFailure, ::onFirstStartChecked)
        }
    }

    private fun ignoreFirstStartFailure(@Suppress("UNUSED_PARAMETER") failure: Failure) {}

    // The list is cleared only on a first start with navigation allowed; the flag is saved
    // whenever the check succeeded, whatever its value.
    private fun onFirstStartChecked(isFirstStart: Boolean) {
        if (isFirstStart && ViewState.canNavigate) {
            withView { view ->
                view.clearList()
            }
        }
        setIsFirstStart.execute {}
    }

    private fun loadNavigationMenuItems() {
        getNavigationMenuItems.execute { result ->
            result.fold(::ignoreMenuFailure, ::onMenuItemsLoaded)
        }
    }

    private fun ignoreMenuFailure(@Suppress("UNUSED_PARAMETER") failure: Failure) {}

    private fun onMenuItemsLoaded(items: List<NavigationMenuItem>) {
        withView { view ->
            applyNotificationSettings(items, view)
        }
    }

    // Two passes over the mapped items. The first clears the flag of every item that is not both
    // available and visible; the second sets flags for items that are visible and available,
    // leaving out ids 1 and 5. Example: id 3 visible and available sets isRouteFinished and is
    // shown, while a hidden id 9 clears isReportsReady and is left out.
    private fun applyNotificationSettings(items: List<NavigationMenuItem>, view: MessagesView) {
        NavigationMenuMapper.toMenuItemModels(items)
            .filter { !it.available || (it.available && !it.visible) }
            .forEach { item ->
                when (item.id) {
                    2 -> ViewState.isRouteSelected = false
                    3 -> ViewState.isRouteFinished = false
                    4 -> ViewState.isCacheEnabled = false
                    9 -> ViewState.isReportsReady = false
                }
            }
        val filtered = NavigationMenuMapper.toMenuItemModels(items)
            .filter { it.visible && it.available }
            .filter { it.id != 1 && it.id != 5 }
        filtered.forEach { item ->
            when (item.id) {
                2 -> ViewState.isRouteSelected = true
                3 -> ViewState.isRouteFinished = true
                4 -> ViewState.isCacheEnabled = true
                9 -> ViewState.isReportsReady = true
            }
        }
        view.showDates(filtered)
    }

    // A true first element opens the optional screen without needing the view; otherwise the
    // second element is shown as the title.
    private fun handleExpirationDate(time: Pair<Boolean, String>) {
        if ((time.first)) {
            appNavigator.openOptionalScreen()
        } else withView {
            it.showTitle(time.second)
        }
    }

    // The two checks are independent, so one result can both add the badge and request a popup
    // with daysLeft.
    private fun executeCheckAccountExpiration(expirationInfo: ExpirationInfo, view: MessagesView) {
        if (expirationInfo.shouldShowAlert) {
            addPendingAlert(MessageCategory.EXPIRATION)
        }
        if (expirationInfo.shouldShowPopupAlert) {
            view.removeItem(expirationInfo.daysLeft)
        }
    }

    // The hook reinstalls itself each time it runs, so it stays set after every session restore.
    private fun scheduleRefresh() {
        onSessionRestored = { scheduleRefresh() }
    }

    // Uses the same configuration call as destroy.
    override fun restartEvents() {
        listenEvents.configure(true, 240000L).ignoreResult()
    }

    // The listener is reconfigured after the superclass teardown.
    override fun destroy() {
        super.destroy()
        listenEvents.configure(true, 240000L).ignoreResult()
    }

    // Uses the one-argument overload, unlike restartEvents and destroy.
    override fun prepareScreen() {
        listenEvents.configure(true).ignoreResult()
    }

    override fun registerPushDevice(currentAppName: String, currentAppId: String, currentDevice: String) {
        registerPushes.setAppInfo(currentAppName, currentAppId, currentDevice).ignoreResult()
    }

    // Only a missing push token starts token retrieval; other failures are dropped. A success goes
    // to handleNotificationStatus.
    override fun addMessage(currentAppName: String, currentAppId: String, currentDevice: String) {
        checkPushes.setAppInfo(currentAppName, currentAppId, currentDevice).execute { result ->
            result.fold({ failure ->
                if (failure is Failure.MissingPushToken) {
                    registerFcmToken(currentAppName, currentAppId, currentDevice)
                }
            }, { status ->
                handleNotificationStatus(status, currentAppName, currentAppId, currentDevice)
            })
        }
    }

    // Allowed shows reports, Restricted does nothing and Unavailable registers the device.
    private fun handleNotificationStatus(status: NotificationStatus, appName: String, appId: String, device: String) {
        withView { view ->
            when (status) {
                is NotificationStatus.Allowed -> view.showReports()
                is NotificationStatus.Restricted -> Unit
                is NotificationStatus.Unavailable -> registerPushDevice(appName, appId, device)
            }
        }
    }

    // The token is fetched only when Play services report SUCCESS; with no failure listener, a
    // failed fetch ends the flow. A non-null token is saved before addMessage is called again, so
    // the retry sees it.
    private fun registerFcmToken(appName: String, appId: String, device: String) {
        val availability = GoogleApiAvailability.getInstance()
        if (availability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                if (token != null) {
                    updateFcmToken.saveAppName(token)
                    addMessage(appName, appId, device)
                }
            }
        }
    }

    // One-shot: the flag is cleared before the check runs, so repeated calls do nothing.
    override fun retryLoad() {
        if (retryLoadRequested) {
            retryLoadRequested = false
            checkFirstStart()
        }
    }

    override fun applyFilter(message: String) {
        getLocalExpirationInfo.execute { result ->
            result.fold({}, { info ->
                if (info.getAlertDate().isNotEmpty()) {
                    val msg = FirebaseApp.getApps(context)
                    if (msg.isNotEmpty()) {
                        FeedbackReporter.sendBlockAlert(
                            AppConfig.serverUrl.replace("http://", "").replace("https://", ""),
                            info, AlertConfig.appId, AlertConfig.appVersion, true
                        )
                    }
                }
            })
        }
        analyticsPostEvent.withEvent(AnalyticsEvent("Local_alert", "server_name", AppConfig.serverUrl))
            .execute { result -> }
        appNavigator.showLocalExpirationAlert(message)
    }

    // Posts the chosen theme as an analytics event and drops the result.
    override fun loadDetails(theme: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent("theme", "theme_param", theme)).execute { result -> }
    }

    companion object
}
