package reorderable

import android.content.Context

/**
 * Label takes a Context, so it is resolved at display time.
 */
interface ReorderableEntry {

    fun getId(): Int

    fun getLabel(context: Context): String
}
