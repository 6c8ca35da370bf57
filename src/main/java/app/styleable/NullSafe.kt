/*
 * Runs a callback with a value only when that value is non-null.
 */
package app.styleable

import android.graphics.Rect

private var rects: MutableList<Rect> = mutableListOf()

fun <T> ifNotNull(o: T?, f: (T) -> Unit) {
    if (o != null) {
        f(o)
    }
}
