package com.jalberix.wialon.presentation

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalberix.wialon_local_1504.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import presentation.onUpdateAvailable
import start.AccountServiceShadow
import start.StartedApp

/** A newer app version offered by the store shows the update prompt, whose Update button opens the store page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class AppUpdatePromptTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun offeredVersionShowsThePromptAndUpdateOpensTheStore() {
        app = StartedApp.signedIn()

        // What checkForAppUpdate passes on when the store reports an update (availability 2).
        app.activity.presenter.onUpdateAvailable(1_000_000)
        val prompt = app.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertEquals(app.activity.getString(R.string.new_update_message), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.pump(2)
        assertEquals("market://details?id=${app.activity.packageName}", shadowOf(app.activity).nextStartedActivity.dataString)
    }
}
