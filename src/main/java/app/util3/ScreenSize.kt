/*
 * Reports the full display size in density-independent pixels as a "width x height" string,
 * choosing the size API by platform level.
 */
package app.util3

import android.content.Context
import android.content.Context.WINDOW_SERVICE
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import kotlin.math.ceil

object ScreenSize {

    fun getScreenSizeDp(context: Context): String {
        val density = Resources.getSystem().displayMetrics.density
        val wm = context.getSystemService(WINDOW_SERVICE) as WindowManager

        // Both branches measure the whole display, not the app window, dividing raw pixels by the
        // system density.
        val res = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R -> {
                val display = wm.defaultDisplay
                val point = Point()
                display.getRealSize(point)
                point.x.toDouble() / density to
                        point.y.toDouble() / density
            }

            else                                          -> {
                val metrics = wm.maximumWindowMetrics
                val rect = metrics.bounds
                rect.width().toDouble() / density to
                        rect.height().toDouble() / density
            }
        }

        // Rounds each side up, so 1080 px at density 2.75 (392.7 dp) becomes 393.
        return "${ceil(res.first).toInt()} x ${ceil(res.second).toInt()}"
    }
}
