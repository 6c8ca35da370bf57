/*
 * Builds the Android notification for an incoming message. createNotification rejects messages
 * that are not for the signed-in user or whose server hash does not fit the current stream
 * setting. Before that check it resolves the user's ringtone index to a raw resource URI and
 * recreates the notification channel with that sound. An accepted message becomes a
 * NotificationModel, which buildNotification renders as an inbox-style notification that opens
 * MainActivity when tapped. Each call needs a non-null current user and deletes all of the app's
 * channels before creating one.
 */
package app.notifications2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import app.gateway.AppSession
import app.gateway.NotificationRepository
import app.gateway.PlaybackController
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R

class NotificationBuilder(
    private val context: Context,
    private val sessionRepository: AppSession,
    private val notificationsRepository: NotificationRepository,
    private val settingsDataRepository: PlaybackController
) {

    companion object

    fun createNotification(
        message: NotificationMessage,
        unreadNotifications: List<NotificationMessage>
    ): Notification? {
        // The !! throws if no user is signed in, so this must only run with an active session.
        val appUserId = sessionRepository.getCurrentUser()!!.userId
        // The stream URL's hash when streaming is on, otherwise the hash of an empty string; it is
        // compared against the message's serverHash.
        val currentSessionHash: Int =
            if (settingsDataRepository.isStreamingEnabled()) settingsDataRepository.getStreamUrl()
                .hashCode() else ""
                .hashCode()
        val fromMyUnit = settingsDataRepository.isStreamingEnabled()
        val notificationMessage = message
        // A message passes if its serverHash is 0, or if streaming is on and the hashes match. For
        // example, serverHash 12345 passes only when streaming is on and getStreamUrl().hashCode()
        // == 12345.
        fun isForChosenUnit(): Boolean =
            notificationMessage.serverHash == 0 ||
                fromMyUnit && notificationMessage.serverHash == currentSessionHash

        val soundSettings = sessionRepository.getCurrentUser()!!.settings
        val sound = soundSettings.ringtoneId
        val soundUri = getSoundUri(sound)
        // The channel is rebuilt before the filter below, so it is deleted and recreated even for
        // messages that end up returning null.
        val channelId = ensureChannel(soundUri, sound)
        // Returning null tells the caller to post nothing and publish no event.
        return if (notificationMessage.userId != appUserId || !isForChosenUnit()) {
            null
        } else {
            buildNotification(
                NotificationModel(
                    notificationUserId = notificationMessage.userId,
                    userName = notificationMessage.userName ?: "",
                    unreadNotifications = unreadNotifications,
                    channelId = channelId, soundPath = soundUri
                )
            )
        }
    }

    private fun buildNotification(model: NotificationModel): Notification {
        // The builder starts with an empty channel id; the real id is applied near the end when
        // one is present.
        val builder = NotificationCompat.Builder(context, "")
        val inboxStyle = NotificationCompat.InboxStyle()
        inboxStyle.setBigContentTitle(model.userName)
        val activity = Intent(context, MainActivity::class.java)
        var firstMessage: String? = null
        if (model.unreadNotifications.isNotEmpty()) {
            // At most the first ten unread messages become inbox lines, and the first one's text
            // also becomes the collapsed content text.
            model.unreadNotifications.take(10).forEach {
                if (firstMessage == null) {
                    firstMessage = it.text
                }
                inboxStyle.addLine(it.text)
            }
            // Passes the name of the first unread notification to MainActivity.
            activity.putExtra("notification_name", model.unreadNotifications.first().notificationName)
        }
        // The badge number counts the whole list, so 14 unread messages show 10 lines with the
        // number 14.
        val notificationsCount = model.unreadNotifications.count()
        // NEW_TASK is needed because the context may not be an Activity, and CLEAR_TOP with
        // SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
        activity.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        val pendingIntent: PendingIntent
        // Android 12 and later require an explicit mutability flag. The fixed request code 1110
        // together with FLAG_UPDATE_CURRENT means each new notification overwrites the extras of
        // the earlier pending intent.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                1110,
                activity,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                1110,
                activity,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        builder
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_notification))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(model.userName)
            .setColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
            .setAutoCancel(true)
            .setNumber(notificationsCount)
            .setStyle(inboxStyle)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVibrate(longArrayOf(300L, 300L))
            .setContentText(firstMessage)
            .setContentIntent(pendingIntent)
        // On Android 8 and later the channel's sound governs, while builder.setSound only affects
        // older versions.
        if (model.soundPath != null) builder.setSound(model.soundPath)
        if (model.channelId != null) builder.setChannelId(model.channelId)
        return builder.build()
    }

    /**
     * The channel id carries the ringtone index, so index 3 gives "notifications_channel3". A
     * channel's sound cannot be changed after creation, which is why each ringtone needs its own
     * id.
     */
    private fun createChannel(notificationManager: NotificationManager, uri: Uri?, id: Int):String{
        val name = context.getString(R.string.app_name)
        val channelId = "notifications_channel$id"
        val channel = NotificationChannel(
            channelId, name, NotificationManager.IMPORTANCE_HIGH)
        uri?.let{
            channel.setSound(
                uri,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
        }
        notificationManager.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Removes every channel the app owns, not only ones created by this class.
     */
    private fun deleteOldChannels(notificationManager: NotificationManager){
            val channels = notificationManager.notificationChannels
            channels.forEach {
                notificationManager.deleteNotificationChannel(it.id)
            }

    }
    /**
     * Deletion runs before creation, so only the channel for the current ringtone remains
     * afterwards.
     */
    private fun ensureChannel(uri: Uri?, id: Int): String {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        deleteOldChannels(notificationManager)
        return createChannel(notificationManager, uri, id)
    }

    /**
     * The id indexes the sounds_values array, so id 2 resolves the raw resource named by the third
     * entry. Id 0, or a name with no raw resource, yields null, meaning no custom sound. An
     * out-of-range id throws from get.
     */
    private fun getSoundUri(id: Int): Uri? {
        val value = context.resources?.getStringArray(R.array.sounds_values)?.get(id)
        if (id != 0) {
            val resId = context.resources.getIdentifier(value, "raw", context.packageName)
            if (resId != 0) {
                return Uri.parse("android.resource://${context.packageName}/$resId")
            }
        }
        return null
    }
}
