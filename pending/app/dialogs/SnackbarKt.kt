package app.dialogs

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.list.loadFont
import com.google.android.material.snackbar.Snackbar
import com.jalberix.wialon_local_1504.R

/**
 * Shows a short snackbar, placed at the top by default.
 */
fun showSnackbar(
    contextView: View,
    text: String,
    fontId: Int = R.color.background_neutral,
    atTop: Boolean = true,
) {
    val snackbar = Snackbar.make(contextView, text, Snackbar.LENGTH_SHORT)

    if (atTop) {
        // Only FrameLayout and CoordinatorLayout params are handled; with any other type, or with
        // atTop false, the default position is kept.
        val frameParams = snackbar.G().layoutParams as? FrameLayout.LayoutParams
        val coordinatorParams = snackbar.G().layoutParams as? CoordinatorLayout.LayoutParams

        when {
            frameParams != null -> {
                frameParams.gravity = Gravity.TOP
                snackbar.G().layoutParams = frameParams
            }

            coordinatorParams != null -> {
                coordinatorParams.c = Gravity.TOP
                snackbar.G().layoutParams = coordinatorParams
            }
        }
    }

    snackbar.S(1)
    val context = snackbar.context
    snackbar.l0(loadFont(context, fontId))
    snackbar.X()
}
