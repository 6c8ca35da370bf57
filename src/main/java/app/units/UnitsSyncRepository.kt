/*
 * Refreshes monitored units and mobile notification templates for a session, and hands every
 * dependency on to SessionRepository. syncUnitSettings fetches units remotely, drops removed ones
 * from the local cache, stores the rest by type and then publishes UNIT_UPDATE. syncSubscription
 * loads login data, collects notifications from every resource and keeps those whose actions
 * mention "mobile_apps". It then fetches their templates and saves a rebuilt payload for each
 * template that does not yet contain "store_msg". Both public entry points run inside withTry.
 */
package app.units

import android.content.Context

import app.event.EventPublisher
import app.event.EventType

import app.gateway.AnalyticsTracker
import app.gateway.ObjectDataSource
import app.gateway.SubscriptionSync
import app.gateway.UnitRepository

import app.geofence2.GeoFenceStorage

import app.monitoring.AppSettings as SessionLocalRepository
import app.monitoring.SessionService as SessionRemoteRepository

import app.settings3.AppSettingsLocal

import app.sync2.UnitCache
import app.sync2.WialonApi

import app.usermessages2.UserMessagesLocal

import action.NotificationService

import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.repository.SessionRepository
import com.jalberix.wialon.data.repository.notification.NotificationData

internal class UnitsSyncRepository(
    private val batchRemote: UnitsRemote,
    private val itemLocal: UnitCache,
    private val appSettingsLocal: AppSettingsLocal,
    itemRemote: WialonApi,
    sessionLocal: SessionLocalRepository,
    userMessagesLocal: UserMessagesLocal,
    sessionRemote: SessionRemoteRepository,
    geoFenceLocal: GeoFenceStorage,
    private val notificationRemote: NotificationService,
    private val eventObservable: EventPublisher,
    analyticsRepository: AnalyticsTracker,
    context: Context,
    itemRepository: UnitRepository,
    commandRepository: ObjectDataSource,
) : SessionRepository(
    sessionLocal,
    sessionRemote,
    appSettingsLocal,
    itemRemote,
    itemLocal,
    userMessagesLocal,
    geoFenceLocal,
    batchRemote,
    eventObservable,
    analyticsRepository,
    context,
    itemRepository,
    commandRepository,
), SubscriptionSync {
    /**
     * Kept as a property because the constructor parameter is otherwise only forwarded to the
     * superclass, and the notification code needs its user and device ids.
     */
    private val sessionLocal: SessionLocalRepository = sessionLocal

    override fun syncUnitSettings(
        sessionId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        monitoringUnits: List<Long>,
        groupId: Int,
        sid: String,
    ) {
        withTry {
            val items = batchRemote.fetchMonitoringUnits(
                sessionId,
                addUnits,
                removeUnits,
                monitoringUnits,
                MonitoringMode.fromInt(groupId),
                sid,
                sessionLocal.isLoadAll(),
            )
            // Removals run before the fetched items are stored, and UNIT_UPDATE is published only
            // after both cache writes.
            itemLocal.removeUnits(removeUnits)
            itemLocal.putItemsByType(items)
            eventObservable.publish(EventType.UNIT_UPDATE)
        }
    }

    private fun sendNotifications(
        sessionId: Long,
        items: List<NotificationData>?,
        accessHash: String,
        compress: Boolean,
    ) {
        // Null or empty input returns before any remote call.
        if (items == null || items.isEmpty()) {
            return
        }
        val array = ArrayList<NotificationData>()
        for (obj in items) {
            // Matching is a substring test on the string form of actions, so the text counts
            // wherever it appears.
            val payload = obj.actions.toString()
            val mobile = "mobile_apps"
            if (payload.contains(mobile)) {
                array.add(obj)
            }
        }
        val templateIds = ArrayList<Long>(array.size)
        for (next in array) {
            templateIds.add(next.id)
        }
        // The returned templates, not the input items, are the ones checked and saved below.
        val loadedTemplates = notificationRemote.loadTemplatesByIds(sessionId, templateIds, accessHash)
        for (loadedTemplate in loadedTemplates) {
            val loadedPayload = loadedTemplate.actions.toString()
            val msg = "store_msg"
            // Templates whose actions already contain "store_msg" are left alone. All others get a
            // payload rebuilt with the device id and are saved under the user and device ids with
            // the caller's compress flag.
            if (!loadedPayload.contains(msg)) {
                loadedTemplate.actions =
                    notificationRemote.buildPayload(loadedTemplate.actions, sessionLocal.getDeviceId())
                notificationRemote.saveTemplate(
                    sessionLocal.getUserId(),
                    sessionLocal.getDeviceId(),
                    loadedTemplate,
                    accessHash,
                    compress,
                )
            }
        }
    }

    override fun syncSubscription(sessionId: Long, sid: String, compress: Boolean) {
        withTry { loadMobileNotifications(sid, compress) }
    }

    /**
     * Flattens the notifications of every resource in the login data, skipping resources whose
     * list is null, before filtering.
     */
    private fun loadMobileNotifications(accessHash: String, compress: Boolean) {
        val dataToUpdatePostLogin = loadLoginData(accessHash)
        val array = ArrayList<NotificationData>()
        val resourceIterator = dataToUpdatePostLogin.resourceData.iterator()
        while (resourceIterator.hasNext()) {
            val list = resourceIterator.next().notifications
            if (list != null) {
                array.addAll(list)
            }
        }
        val userId = sessionLocal.getUserId()
        val arrayList: MutableList<NotificationData> = ArrayList()
        val notificationIterator = array.iterator()
        while (notificationIterator.hasNext()) {
            val templateData = notificationIterator.next()
            val payload = templateData.actions.toString()
            val mobile = "mobile_apps"
            if (payload.contains(mobile)) {
                arrayList.add(templateData)
            }
        }
        sendNotifications(userId, arrayList, accessHash, compress)
    }
}
