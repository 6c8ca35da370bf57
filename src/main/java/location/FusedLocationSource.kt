/*
 * Adapts the fused location client to LocationDataSource in two modes: a continuous stream and a
 * one-shot suspend fetch. startUpdates stores the receiver and registers the shared callback,
 * which turns each fix in a batch into LocationData for that receiver. stop unregisters the same
 * callback and clears the receiver. getLocation builds its own single-update request and callback,
 * so it runs apart from any active stream.
 */
package location

import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.jalberix.wialon.data.model.LocationData
import app.location.LocationDataSource
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

class FusedLocationSource(private val context: Context) : LocationDataSource {

    /**
     * Changed only by startUpdates and stop; once stop nulls it, any callback still arriving
     * delivers nothing.
     */
    var receiver: LocationDataSource.LocationReceiver? = null
        private set
    private val client: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * One instance is kept so stop can remove exactly the callback that startUpdates registered.
     */
    private val callback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            for (location in locationResult.locations) {
                location.let {
                    receiver?.onLocationReceived(LocationData(it.latitude, it.longitude))
                }
            }
        }
    }

    override fun stop() {
        client.removeLocationUpdates(callback)
        receiver = null
    }

    /**
     * A second call replaces the receiver and registers the same callback again.
     */
    override fun startUpdates(locationReceiver: LocationDataSource.LocationReceiver) {
        receiver = locationReceiver

        val locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Equal interval and fastestInterval ask for fixes about every 5000 ms, with none
            // delivered faster than that.
            interval = 5_000
            fastestInterval = 5_000
        }

        client.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
    }

    /**
     * Resumes with the first fix. A failed request resumes with its exception, and cancellation
     * unregisters this call's callback.
     */
    override suspend fun getLocation(): LocationData = suspendCancellableCoroutine { continuation ->
        val locationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Limits this request to one fix, so no separate removal is needed after success.
            numUpdates = 1
        }

        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Skips resuming once the coroutine has been cancelled or already resumed.
                if (continuation.isActive) {
                    continuation.resumeWith(
                        Result.success(
                            LocationData(
                                locationResult.lastLocation!!.latitude,
                                locationResult.lastLocation!!.longitude,
                            )
                        )
                    )
                }
            }
        }

        client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
            .addOnFailureListener { continuation.resumeWithException(it) }

        continuation.invokeOnCancellation { client.removeLocationUpdates(locationCallback) }
    }
}
