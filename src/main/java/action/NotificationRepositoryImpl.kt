/*
 * Implements NotificationRepository on top of a remote notification service, the WialonApi item
 * source, session and app settings, a local message store and an event publisher. getMessagesPage
 * pulls messages from the server into the local store. getMessagesPage, getUnreadMessages and
 * getMessages then query the store by loggedInUserId and unitsPerPage, and pass the rows through
 * mapToMessages, which attaches unit data fetched again from WialonApi. Two pieces of in-memory
 * state are shared across calls: pageOffset, which getMessagesPage sets and getUnreadMessages
 * advances, and unreadCounts, which saveMessage fills and fetchMessages empties. Device methods
 * match entries in mobileApps2 and send them through updateMobileApp or registerMobileApp.
 */
package action

import com.google.gson.JsonArray
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.domain.entities.Item
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationTemplate
import app.gateway.NotificationRepository
import app.sync2.WialonApi
import app.monitoring.AppSettings
import app.settings3.AppSettingsLocal
import app.event.EventPublisher
import app.event.EventType
import app.prefs.ViewState
import ui.AppConfig

class NotificationRepositoryImpl(
    private val notificationRemote: NotificationService,
    private val itemRemote: WialonApi,
    private val sessionLocal: AppSettings,
    private val appSettingsLocal: AppSettingsLocal,
    private val notificationLocal: NotificationStore,
    private val eventObservable: EventPublisher
) : NotificationRepository {

    /**
     * Start offset for the next getUnreadMessages page. getMessagesPage sets it to the limit it
     * received, and each getUnreadMessages call adds its count. For example, limit 50 followed by
     * two calls with count 20 reads from offsets 50 and 70.
     */
    private var pageOffset: Int = 0
    /**
     * Counters keyed by notification name. saveMessage increments them, and fetchMessages
     * clears them all.
     */
    private var unreadCounts: MutableMap<String, Int> = mutableMapOf()

    /**
     * Keeps only messages whose unitId matches a unit returned by getUnitsBySid, so the result can
     * be shorter than the input. The unit list is fetched once per call, and each message does a
     * linear scan over it.
     */
    private fun mapToMessages(messages: List<NotificationMessageData>): List<NotificationMessage> {
        val messagesList = mutableListOf<NotificationMessage>()
        val units: List<UnitData> = itemRemote.getUnitsBySid(sessionLocal.timeZoneId)

        messages.forEach { messageData ->
            units.firstOrNull { it.id == messageData.unitId }?.let { unit ->
                messagesList.add(
                    messageData.toDomain(
                        Item(
                            id = unit.id,
                            name = unit.name.orEmpty(),
                            iconUrl = unit.iconUrl + "?sid=" + sessionLocal.timeZoneId,
                            isGroup = false
                        )
                    )
                )
            }
        }

        return messagesList
    }

    /**
     * Returns the first entry in mobileApps2 that matches all three values. Returns null when
     * nothing matches or the list is null. The push token is not compared.
     */
    private fun findMobileApp(
        currentAppName: String?,
        currentAppId: String?,
        currentDevice: String?
    ): MobileAppData? {
        sessionLocal.mobileApps2?.forEach { mobileAppData ->
            if (
                mobileAppData.appId == currentAppId &&
                mobileAppData.device == currentDevice &&
                mobileAppData.name == currentAppName
            ) {
                return mobileAppData
            }
        }
        return null
    }

    /**
     * Uses the same match as findMobileApp, but the entry's registrationId must also equal the
     * current pushToken, so an entry stored under a different token is not found.
     */
    private fun findRegisteredMobileApp(
        currentAppName: String?,
        currentAppId: String?,
        currentDevice: String?
    ): MobileAppData? {
        sessionLocal.mobileApps2?.forEach { mobileAppData ->
            if (
                mobileAppData.appId == currentAppId &&
                mobileAppData.device == currentDevice &&
                mobileAppData.name == currentAppName &&
                mobileAppData.registrationId == appSettingsLocal.pushToken
            ) {
                return mobileAppData
            }
        }
        return null
    }

    override fun registerDevice(
        currentAppName: String,
        currentAppId: String,
        currentDevice: String
    ) {
        // Builds a new record from the current settings instead of reusing a stored entry. urlHash
        // is the server URL hash only when isNightMode is set.
        val mobileAppData = MobileAppData(
            name = currentAppName,
            registrationId = appSettingsLocal.pushToken,
            userId = sessionLocal.loggedInUserId,
            userName = sessionLocal.timeZone,
            appId = currentAppId,
            device = currentDevice,
            pushType = appSettingsLocal.getPushType(),
            urlHash = if (sessionLocal.isNightMode) {
                AppConfig.serverUrl.hashCode()
            } else {
                null
            }
        )
        val response = notificationRemote.updateMobileApp(
            mobileAppData,
            sessionLocal.timeZoneId
        )
        // Reached only if updateMobileApp returns without throwing. The switch is turned on before
        // the response is stored.
        setNotificationsEnabled(true)
        sessionLocal.updateMobileApp(response)
    }

    override fun refreshDevice(
        currentAppName: String,
        currentAppId: String,
        currentDevice: String
    ) {
        // Nothing is sent when no stored entry matches.
        val mobileAppData = findMobileApp(
            currentAppName = currentAppName,
            currentAppId = currentAppId,
            currentDevice = currentDevice
        ) ?: return
        // The found object is modified before it is sent. Unlike registerDevice, this method
        // discards the response of updateMobileApp.
        mobileAppData.run {
            urlHash = if (sessionLocal.isNightMode) AppConfig.serverUrl.hashCode() else null
            registrationId = appSettingsLocal.pushToken
        }

        notificationRemote.updateMobileApp(
            mobileAppData = mobileAppData,
            timeZoneId = sessionLocal.timeZoneId
        )
    }

    /**
     * Store operations from here on are scoped by loggedInUserId, with unitsPerPage passed as the
     * serverHash.
     */
    override fun removeMessages(notifications: List<Pair<Long, Long>>) {
        notificationLocal.removeMessages(
            messageIds = notifications,
            userId = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage
        )
    }

    /**
     * Builds templates from the server list and skips any template with no item ids. Units and
     * groups are each fetched once up front and reused for every template.
     */
    override fun getNotificationTemplates(): List<NotificationTemplate> {
        val domainTemplates: MutableList<NotificationTemplate> = mutableListOf()
        val unitModels = itemRemote.getUnitsBySid(sessionLocal.timeZoneId)
        val groups = itemRemote.getGroups(sessionLocal.timeZoneId)

        itemRemote.getNotifications(
                userId = sessionLocal.userId,
                timeZoneId = sessionLocal.timeZoneId
            )
            .filter { it.itemsIds.isNotEmpty() }
            .forEach { notification ->

                // Items are units when the first id belongs to a unit, otherwise groups
                val isUnits = if (unitModels.isEmpty()) {
                    // With no units at all, every template's items are looked up as groups.
                    false
                } else {
                    unitModels.any { it.id == notification.itemsIds.first() }
                }

                // mapNotNull drops ids that are not found in the chosen list. A template whose ids
                // mix units and groups keeps only the kind of its first id. For example, ids [unit
                // 7, group 9] give only the unit item.
                val items = notification.itemsIds.mapNotNull { id ->
                    if (isUnits) {
                        unitModels.firstOrNull { it.id == id }?.let {
                            Item(
                                id = it.id,
                                name = it.name.orEmpty(),
                                iconUrl = it.iconUrl + "?sid=" + sessionLocal.timeZoneId,
                                isGroup = false
                            )
                        }
                    } else {
                        groups.firstOrNull { it.id == id }?.let {
                            Item(
                                id = it.id,
                                name = it.name,
                                iconUrl = it.iconUrl + "?sid=" + sessionLocal.timeZoneId,
                                isGroup = true,
                                unitsIds = it.unitIds.toMutableList()
                            )
                        }
                    }
                }

                // Read inside the loop, so it is requested once for each kept template.
                val flags = sessionLocal.getUnitFlags(sessionLocal.userId)
                with(notification.toDomain(flags)) {
                    this.items = items
                    domainTemplates.add(this)
                }
            }
        return domainTemplates
    }

    override fun setTemplateEnabled(
        notificationTemplate: NotificationTemplate,
        enabled: Boolean
    ) {
        // The template is converted as it is, and the enabled state travels separately as
        // isEnabled.
        val notificationData = notificationTemplate.toData(sessionLocal.userId)
        notificationRemote.saveNotification(
            userId = sessionLocal.userId,
            loggedInUserId = sessionLocal.loggedInUserId,
            notificationData = notificationData,
            timeZoneId = sessionLocal.timeZoneId,
            isEnabled = enabled
        )
    }

    override fun getUnreadNotificationNames(): List<String> {
        return notificationLocal.loadUnreadNotificationNames(
            userId = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage
        )
    }

    override fun setTemplateVisible(
        notificationTemplateDomain: NotificationTemplate,
        visible: Boolean
    ) {
        // Actions are rebuilt, not edited. The register-event action is kept when the old actions
        // text contains the tag anywhere. A single mobile action for the current user and app
        // name is always added, and earlier actions are dropped.
        val notificationData = notificationTemplateDomain
            .toData(sessionLocal.userId)
            .apply {
                actions = JsonArray().apply {
                    if (
                        notificationTemplateDomain.actions
                            .contains(NotificationActionType.REGISTER_EVENT_FOR_UNIT.tag)
                    ) {
                        // When kept, the register-event action goes first, ahead of the mobile
                        // action.
                        addRegisterEventAction()
                    }
                    addSendMobileNotificationAction(
                        appName = appSettingsLocal.appName,
                        userId = sessionLocal.loggedInUserId
                    )
                }
            }

        // visible is sent as isVisible together with the rebuilt actions.
        notificationRemote.sendNotification(
            notificationData = notificationData,
            theme = sessionLocal.theme,
            sortOrder = sessionLocal.timeZoneInServerFormat,
            timeZoneId = sessionLocal.timeZoneId,
            isVisible = visible
        )
    }

    /**
     * An empty name triggers a server sync into the local store first. Any name then reads up to
     * 200 rows from offset 0 and sets pageOffset to limit.
     */
    override fun getMessagesPage(messageName: String, limit: Int): List<NotificationMessage> {
        if (messageName.isEmpty()) {
            try {
                // The notification list is reloaded only when the stored sid differs from the
                // current timeZoneId. The list is cleared first, so a failed load leaves it empty
                // with the old sid, and the next call tries again.
                if (notificationLocal.getNotificationsSid() != sessionLocal.timeZoneId) {
                    notificationLocal.saveNotifications(emptyList())
                    val notifications = notificationRemote.loadNotificationsForUnit(
                        userId = sessionLocal.userId,
                        sid = sessionLocal.timeZoneId
                    )
                    notificationLocal.saveNotifications(notifications)
                    notificationLocal.setNotificationsSid(sessionLocal.timeZoneId)
                }

                val notifications = notificationLocal.loadNotifications()
                val sessionStartTime = sessionLocal.sessionStartTime
                val messages = mutableListOf<NotificationMessageData>()
                val systemNow = sessionLocal.serverTime
                val sid = sessionLocal.userId
                val loggedInUserId = sessionLocal.loggedInUserId
                val ids = notifications.map { it.id.toInt() }

                // Counts are requested for the span from sessionStartTime to the current server
                // time, with messageLimit set to the page limit.
                val messagesMap = notificationRemote.loadMessageCounts(
                    user = sid,
                    loggedInUserId = loggedInUserId,
                    ids = ids,
                    fromTime = sessionStartTime,
                    toTime = systemNow,
                    messageLimit = NOTIFICATIONS_PER_PAGE_LIMIT,
                    timeZoneId = sessionLocal.timeZoneId
                )

                val filteredMessages = mutableListOf<NotificationMessageData>()
                val units = itemRemote.getUnitsBySid(sessionLocal.timeZoneId)

                // Flattens the per-key lists in messagesMap into one list; the keys are not used.
                val unitMessages = buildList {
                    messagesMap.forEach { addAll(it.value) }
                }
                // Keeps only messages for units that getUnitsBySid returns.
                unitMessages.forEach {
                    if (units.any { unit -> unit.id == it.unitId }) {
                        filteredMessages += it
                    }
                }
                messages.addAll(filteredMessages)

                // Sorting newest first means take keeps the most recent rows. For example, 250
                // messages leave the newest 200.
                if (messages.size > 1) {
                    messages.sortWith(MessageTimeComparator())
                }
                val messagesSubList = messages.take(NOTIFICATIONS_PER_PAGE_LIMIT)
                // In night mode, the server URL hash is written onto each kept message before
                // insert and is also used for pruning. Otherwise the messages keep their own
                // serverHash and pruning uses 0.
                val hash = if (sessionLocal.isNightMode) {
                    AppConfig.serverUrl.hashCode().also {
                        messagesSubList.forEach { messageData ->
                            messageData.serverHash = it
                        }
                    }
                } else {
                    0
                }

                notificationLocal.insertMessages(messages = messagesSubList)
                notificationLocal.deleteAllButNewestMessages(
                    keepCount = NOTIFICATIONS_PER_PAGE_LIMIT,
                    userId = sessionLocal.loggedInUserId,
                    serverHash = hash
                )
                // lastSyncTime advances only when every step above succeeds.
                sessionLocal.lastSyncTime = systemNow
            } catch (e: Exception) {
                // Any exception from the sync is printed and swallowed, so the method still reads
                // whatever the store already holds.
                e.printStackTrace()
            }
        }
        // Set even when the sync fails, so getUnreadMessages continues after this page.
        pageOffset = limit

        val messagesInRange = if (messageName.isEmpty()) {
            notificationLocal.loadMessages(
                userId = sessionLocal.loggedInUserId,
                serverHash = sessionLocal.unitsPerPage,
                offset = 0,
                limit = if (limit < 200) {
                    limit
                } else {
                    200
                }
            )
        } else {
            notificationLocal.loadMessagesByName(
                userId = sessionLocal.loggedInUserId,
                notificationName = messageName,
                serverHash = sessionLocal.unitsPerPage,
                offset = 0,
                limit = if (limit < 200) {
                    limit
                } else {
                    200
                }
            )
        }

        return mapToMessages(messagesInRange)
    }

    override fun deleteMessages(notificationName: String) {
        notificationLocal.removeMessagesByName(
            notificationName = notificationName,
            userId = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage
        )
    }

    /**
     * The counter rises only when the insert does not return -1, the message hash equals
     * unitsPerPage, userId equals loggedInUserId, and ViewState.canNavigate is true. The first
     * hit for a name sets it to 1.
     */
    override fun saveMessage(message: NotificationMessage) {
        notificationLocal.insertMessage(message.toData())
            .takeIf { it != -1L }
            ?.takeIf { message.serverHash == sessionLocal.unitsPerPage }
            ?.takeIf { message.userId == sessionLocal.loggedInUserId }
            ?.takeIf { ViewState.canNavigate }
            ?.let {
                // Counters are keyed by name only and live in memory, so a new repository instance
                // starts with none.
                unreadCounts[message.notificationName]
                    ?.let { count -> unreadCounts[message.notificationName] = count + 1 }
                    ?: run {
                        unreadCounts[message.notificationName] = 1
                    }
            }
    }

    /**
     * The switch is stored per logged-in user and per server URL.
     */
    override fun setNotificationsEnabled(isEnabled: Boolean) {
        appSettingsLocal.setNotificationSwitchEnabled(
            sessionLocal.loggedInUserId,
            AppConfig.serverUrl,
            isEnabled
        )
    }

    /**
     * An empty name loads as many of the newest rows as the sum of all counters; for example,
     * counts {A:2, B:3} load 5. A named request still reads the newest rows across all names,
     * limited to that name's count. Both paths clear every counter.
     */
    override fun getMessages(notificationName: String): List<NotificationMessage> {
        return if (notificationName.isEmpty()) {
            val amountUnread = unreadCounts.entries.sumOf { it.value }
            fetchMessages(count = amountUnread)
        } else {
            val count = unreadCounts[notificationName]
            fetchMessages(count = count ?: 0)
        }
    }

    override fun removeStaleMessages(notificationsIds: List<Pair<Long, Long>>) {
        notificationLocal.removeStaleMessages(
            messageIds = notificationsIds,
            userId = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage
        )
    }

    override fun clearMessages() {
        notificationLocal.markAllMessagesRead(
            userId = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage
        )
        // Runs after the store update, so the check sees the rows that were just marked read.
        notifyIfAllRead()
    }

    override fun markMessagesReadByName(notificationName: String) {
        notificationLocal.markMessagesReadByName(
            userId = sessionLocal.loggedInUserId,
            name = notificationName,
            serverHash = sessionLocal.unitsPerPage
        )
        notifyIfAllRead()
    }

    /**
     * Publishes ALL_NOTIFICATIONS_READ only when a one-row query finds no unread message left.
     */
    private fun notifyIfAllRead() {
        val unreadMessage = notificationLocal.loadUnreadMessages(
            userId = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage,
            limit = 1
        )

        if (unreadMessage.isEmpty()) {
            eventObservable.publish(EventType.ALL_NOTIFICATIONS_READ)
        }
    }

    override fun isMuted(): Boolean {
        // Reads the same per-user, per-server switch that setNotificationsEnabled writes.
        return appSettingsLocal.isNotificationSwitchEnabled(
            sessionLocal.loggedInUserId,
            AppConfig.serverUrl
        )
    }

    override fun updateTemplate(
        notificationTemplate: NotificationTemplate,
        isNonTimed: Boolean
    ): NotificationTemplate {
        // The template passed in is returned as is, and nothing from this call changes it.
        notificationRemote.sendNotificationAsync(
            notificationData = notificationTemplate.toData(sessionLocal.userId),
            isNonTimed = isNonTimed,
            timeZoneId = sessionLocal.timeZoneId
        )

        return notificationTemplate
    }

    override fun removeAllMessages() {
        notificationLocal.removeAllMessages(
            user = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage
        )
    }

    override fun unregisterDevice(currentAppName: String, currentAppId: String, currentDevice: String) {
        // Does nothing unless an entry with the current push token is found. The result of
        // registerMobileApp is passed to setMobileApp.
        val app = findRegisteredMobileApp(
            currentAppName = currentAppName,
            currentAppId = currentAppId,
            currentDevice = currentDevice
        ) ?: return
        val testedApp = notificationRemote.registerMobileApp(
            mobileApp = app,
            timeZoneId = sessionLocal.timeZoneId
        )

        sessionLocal.setMobileApp(testedApp)
    }

    override fun getSubscribedTypes(): List<String> {
        // The linked set drops duplicate names and keeps the order from the store.
        val uniqueSet = linkedSetOf<String>().also {
            it += notificationLocal.loadNotificationNames(
                userId = sessionLocal.loggedInUserId,
                serverHash = sessionLocal.unitsPerPage
            )
        }
        return uniqueSet.toList()
    }

    override fun removeStaleMessagesByName(notificationName: String, notificationsIds: List<Pair<Long, Long>>) {
        notificationLocal.removeStaleMessagesByName(
            notificationName = notificationName,
            messageIds = notificationsIds,
            userId = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage
        )
    }

    /**
     * Reads the next count rows starting at pageOffset, then advances the offset by count, even if
     * fewer rows came back or mapToMessages dropped some.
     */
    override fun getUnreadMessages(messageName: String, count: Int): List<NotificationMessage> {
        val unread = (if (messageName.isEmpty()) {
            notificationLocal.loadMessages(
                userId = sessionLocal.loggedInUserId,
                serverHash = sessionLocal.unitsPerPage,
                offset = pageOffset,
                limit = count
            )
        } else {
            notificationLocal.loadMessagesByName(
                userId = sessionLocal.loggedInUserId,
                notificationName = messageName,
                serverHash = sessionLocal.unitsPerPage,
                offset = pageOffset,
                limit = count
            )
        }).let { mapToMessages(it) }

        pageOffset += count

        return unread
    }

    override fun saveTemplates(notificationTemplates: List<NotificationTemplate>) {
        // All templates go in one request, each converted with the current userId as resourceId.
        notificationRemote.sendNotifications(
            notificationsData = notificationTemplates.toData(sessionLocal.userId),
            timeZoneId = sessionLocal.timeZoneId
        )
    }

    override fun getMessagesByType(unitsSetHash: Int?): List<NotificationMessage> {
        // unitsSetHash is passed as the row limit.
        val messagesByType = notificationLocal.loadUnreadMessages(
            userId = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage,
            limit = unitsSetHash
        )

        // Messages are built directly from the rows without mapToMessages, so unit, userName and
        // formattedTime keep the constructor defaults.
        return messagesByType.map { data ->
            NotificationMessage(
                userId = data.userId,
                text = data.text,
                notificationName = data.notificationName,
                time = data.time,
                latitude = data.latitude,
                longitude = data.longitude,
                serverHash = data.serverHash
            )
        }
    }

    override fun deleteTemplate(notificationTemplate: NotificationTemplate) {
        notificationRemote.cancelNotification(
            notificationData = notificationTemplate.toData(sessionLocal.userId),
            timeZoneId = sessionLocal.timeZoneId
        )
    }

    private fun fetchMessages(count: Int): List<NotificationMessage> {
        // Loads the newest count rows regardless of name, then clears every counter. With count 0,
        // the query limit is 0.
        val messages = notificationLocal.loadMessages(
            userId = sessionLocal.loggedInUserId,
            serverHash = sessionLocal.unitsPerPage,
            offset = 0,
            limit = count
        ).let { mapToMessages(it) }

        unreadCounts.clear()

        return messages
    }

    companion object {
        /**
         * Caps the server request, the number of synced rows inserted, and how many rows are kept
         * after pruning.
         */
        private const val NOTIFICATIONS_PER_PAGE_LIMIT = 200
    }

    // Orders messages from newest to oldest
    private class MessageTimeComparator : Comparator<NotificationMessageData> {
        override fun compare(
            notificationMessage1: NotificationMessageData,
            notificationMessage2: NotificationMessageData
        ): Int {
            // The arguments are swapped, so a larger time sorts first.
            return notificationMessage2.time.compareTo(notificationMessage1.time)
        }
    }
}
