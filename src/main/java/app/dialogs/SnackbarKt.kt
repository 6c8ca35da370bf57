/*
 * Shows a short Material snackbar on the given view, placed by default at the top of its parent
 * and with a background tinted from a colour resource resolved through the snackbar's own context.
 */
package app.dialogs

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.list.getColorCompat
import com.google.android.material.snackbar.Snackbar
import com.jalberix.wialon_local_1504.R

/**
 * fontId takes a colour resource id, which getColorCompat resolves into the background tint.
 */
fun showSnackbar(
    contextView: View,
    text: String,
    fontId: Int = R.color.background_neutral,
    atTop: Boolean = true,
) {
    val snackbar = Snackbar.make(contextView, text, Snackbar.LENGTH_SHORT)

    if (atTop) {
        // The params type depends on the parent that Snackbar.make chose. Only FrameLayout and
        // CoordinatorLayout params get gravity TOP; with any other type the snackbar stays in its
        // default place.
        val frameParams = snackbar.view.layoutParams as? FrameLayout.LayoutParams
        val coordinatorParams = snackbar.view.layoutParams as? CoordinatorLayout.LayoutParams

        when {
            frameParams != null -> {
                frameParams.gravity = Gravity.TOP
                // Reassigning the params makes the view lay itself out again with the new gravity.
                snackbar.view.layoutParams = frameParams
            }

            coordinatorParams != null -> {
                coordinatorParams.gravity = Gravity.TOP
                snackbar.view.layoutParams = coordinatorParams
            }
        }
    }

    snackbar.animationMode = Snackbar.ANIMATION_MODE_FADE
    val context = snackbar.context
    snackbar.setBackgroundTint(context.getColorCompat(fontId))
    snackbar.show()
}
