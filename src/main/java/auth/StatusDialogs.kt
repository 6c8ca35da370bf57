package auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Dialogs and small view helpers of the OAuth login page.
 */
object StatusDialogs {

    /**
     * Shows the status message with an OK button, in place of the dialog shown before (which is
     * dismissed). Returns the dialog now shown, so the caller can keep it for the next call.
     */
    fun showStatusDialog(activity: Activity, statusResId: Int, previous: AlertDialog?): AlertDialog? {
        if (activity.isFinishing) return previous
        previous?.takeIf { it.isShowing }?.dismiss()
        return AlertDialog.Builder(activity)
            .setMessage(statusResId)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Called when the user confirms a new server address: the keyboard that was open for the
     * address field is closed before the login page is loaded from that server.
     */
    fun updateServerUrl(activity: Activity, view: View?) {
        val token = (view ?: activity.currentFocus)?.windowToken ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(token, 0)
    }
}
