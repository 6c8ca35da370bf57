/*
 * Sends untagged text to logTagged, using the App class name as the tag.
 */
package app.styleable

import com.jalberix.wialon.App

private val LOG_TAG = App::class.java.name

fun log(text: String) {
    logTagged(LOG_TAG, text, null)
}

fun logTagged(tag: String, text: String, e: Throwable?) {
    // Messages are discarded.
}
