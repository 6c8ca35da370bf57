package start

import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.remoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Firebase started as on a device: the manifest's init provider starts the default FirebaseApp from
 * the google-services values, so the main activity's remote-config defaults are read from the app's XML.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class FirebaseStartTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun firebaseStartsAndTheRemoteConfigDefaultsAreRead() {
        app = StartedApp.launch()

        assertEquals("fleet-tracking-placeholder", FirebaseApp.getApps(app.activity).single().options.projectId)
        FirebaseCrashlytics.getInstance().setUserId("1")
        // "" (no value) unless res/xml/remote_config_defaults.xml was read
        assertEquals("false", Firebase.remoteConfig.getString("android_enable_video_v2"))
        assertEquals(0L, Firebase.remoteConfig.getLong("android_version_code_to_ignore_update_notification"))
    }
}
