/*
 * Looks up the string-array resource named whats_new_items in the app's own package at runtime and
 * returns it. When resources or the array are null, it returns an empty array.
 */
package app.whatsnew

import android.content.Context
import app.whatsnew3.WhatsNewSource

class WhatsNewItemsProvider(private val context: Context) : WhatsNewSource {

    override fun getItems(): Array<String> {
        val id = context.resources?.getIdentifier(WHATS_NEW_ITEMS,
                ARRAY_TYPE, context.packageName)
        // id is null only when context.resources is null.
        if (id != null) {
            val stringArray = context.resources?.getStringArray(id)
            if (stringArray != null) {
                return stringArray
            }
        }
        return emptyArray()
    }

    companion object {
        private const val ARRAY_TYPE = "array"
        private const val WHATS_NEW_ITEMS = "whats_new_items"
    }
}
