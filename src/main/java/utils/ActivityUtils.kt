package utils

import android.app.Activity
import android.content.Context
import app.list.isCharging

/** The activity helpers of app.list's ViewUtilsKt under the name MainActivity calls them by. */
object ActivityUtils {
    fun hideKeyboard(activity: Activity?) = app.list.hideKeyboard(activity)

    /** Block-screen mode 0 keeps the screen on only while the device is charging. */
    fun shouldKeepScreenOn(context: Context): Boolean = isCharging(context)
}
