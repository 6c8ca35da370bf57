/*
 * Contract for reorderable list entries: a numeric id plus a label resolved from a Context.
 */
package reorderable

import android.content.Context

interface ReorderableEntry {

    val id: Int

    fun getLabel(context: Context): String
}
