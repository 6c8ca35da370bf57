/*
 * Holds a logging tag built with WorkManager's Logger from a fixed tracker name.
 */
package app.storagenotlow

import androidx.work.Logger

internal object StorageNotLowLogTag {
    val tag: String = Logger.tagWithPrefix("StorageNotLowTracker")
}
