/*
 * Receives Firebase Cloud Messaging callbacks and forwards each incoming message and each
 * refreshed token to an injected PushHandler. It also implements PushService, so that handler can
 * hand a built Notification back to be shown through the system NotificationManager. The handler
 * is injected and given this service in onCreate, which Android runs before the message callbacks.
 */
package com.jalberix.wialon.pushes

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.wialon.App
import app.di2.PushServiceInjector
import javax.inject.Inject
import app.notifications2.PushHandler
import app.notifications2.PushService

class FirebasePushService : FirebaseMessagingService(), PushService {

    /**
     * Resolved lazily on first access by casting the application to App, so the component is only
     * looked up once onCreate needs it.
     */
    val appComponent: PushServiceInjector by lazy {
        (application as App).getAppComponent()
    }

    @Inject
    lateinit var pushPresenter: PushHandler

    override fun postNotification(notification: Notification, notificationId: Int) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting again with the same notificationId replaces the notification already shown under
        // that id.
        notificationManager.notify(notificationId, notification)
    }

    override fun onCreate() {
        super.onCreate()
        // Injection must come first, because pushPresenter is lateinit and reading it before
        // inject would throw.
        appComponent.inject(this)
        pushPresenter.attachService(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        pushPresenter.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pushPresenter.onNewToken(token)
    }

}
