/*
 * Handles push callbacks. A new token is saved through AppSettingsUpdater. A data message's "msg"
 * JSON is parsed, saved, then the unread list of type 200 is loaded and shown. Each step runs in
 * the previous step's success callback, so any failure silently ends the chain. attachService must
 * be called before a notification can be posted.
 */
package app.notifications2

import app.event.EventPublisher
import app.event.EventType
import app.notifications4.AppSettingsUpdater
import app.notifications4.GetNotificationsByTypeUseCase
import app.notifications4.SaveNotificationMessageUseCase
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.NotificationMessage

class PushHandler(
    private val handleNotification: NotificationBuilder,
    private val updateFcmToken: AppSettingsUpdater,
    private val eventObservable: EventPublisher,
    private val receiveNotification: SaveNotificationMessageUseCase,
    private val getUnreadNotifications: GetNotificationsByTypeUseCase
) {

    /**
     * Reading this before attachService throws UninitializedPropertyAccessException.
     */
    lateinit var pushService: PushService

    fun attachService(service: PushService) {
        pushService = service
    }

    fun onNewToken(token: String) {
        updateFcmToken.saveAppName(token)
    }

    fun onMessageReceived(message: RemoteMessage) {
        if (message.data.isNotEmpty()) {
            // A non-empty data map must contain "msg", otherwise the !! throws.
            val jMsg = message.data["msg"]!!.toString()
            val msgElem = JsonParser().parse(jMsg)
            if (msgElem.isJsonObject && msgElem.asJsonObject != null) {
                // Only objects with "t" are passed to parse, which reads that key without
                // checking.
                if (msgElem.asJsonObject.has("t")) {
                    val notificationMessage = parse(msgElem)
                    receiveNotification
                        .setMessage(notificationMessage)
                        .execute {
                            // The first fold branch handles failure and does nothing; the second
                            // runs only after a successful save.
                            it.fold({}, {
                                getUnreadNotifications
                                    .setType(200)
                                    .execute {
                                        it.fold({}, { list -> showNotification(list, notificationMessage)
                                        })
                                    }
                            })
                        }
                }

            }
        }
    }

    private fun showNotification(
        notifications: List<NotificationMessage>,
        notificationMessage: NotificationMessage
    ) {
        handleNotification.createNotification(notificationMessage, notifications)?.let {
            // The id comes from the Notification's hashCode, so successive posts normally get
            // different ids instead of replacing one another.
            pushService.postNotification(it, it.hashCode())
            eventObservable.publish(EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED)
        }
    }

}
