/*
 * Shows a plain short toast with the given message.
 */
package app.dialogs

import android.content.Context
import android.widget.Toast

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
