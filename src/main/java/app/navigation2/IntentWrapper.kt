/*
 * Pairs an app's icon, label and launch intent; its key, the flattened component plus the label,
 * indexes stored usage counts.
 */
package app.navigation2

import android.content.Intent
import android.graphics.drawable.Drawable

data class IntentWrapper(
    val iconDrawable: Drawable,
    val label: CharSequence,
    val intent: Intent,
    var appUsedCounter: Int = 0
) {
    fun getUniqueKey(): String =
        intent.component?.flattenToString().toString() + label
}
