/*
 * Provides a LocationDataSource for when no location provider is available. The update methods do
 * nothing, so receivers are never called.
 */
package location

import android.content.Context
import com.jalberix.wialon.data.model.LocationData
import app.location.LocationDataSource
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

class NullLocationSource(private val context: Context) : LocationDataSource {

    override fun stop() {
    }

    override fun startUpdates(locationReceiver: LocationDataSource.LocationReceiver) {
    }

    /**
     * Throws to every caller at once instead of suspending.
     */
    override suspend fun getLocation(): LocationData = suspendCancellableCoroutine { continuation ->
        continuation.resumeWithException(Exception("no valid location provider"))
    }
}
