package ringtone

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import app.settings2.NotificationSound

/**
 * Plays a preview of a notification sound while the user picks one. Only one preview plays at a
 * time: each play stops the one before. NOT_CHOSEN (no sound) plays nothing. The app ships no
 * sound files of its own, so the other choices preview the device's notification sound.
 */
class NotificationRingtoneManager(context: Context) {

    private val context = context.applicationContext
    private var current: Ringtone? = null

    fun play(sound: NotificationSound) {
        stop()
        if (sound == NotificationSound.NOT_CHOSEN) return
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) ?: return
        current = RingtoneManager.getRingtone(context, uri)?.also { it.play() }
    }

    fun stop() {
        current?.takeIf { it.isPlaying }?.stop()
        current = null
    }
}
