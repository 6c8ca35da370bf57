// Stand-in for Yandex MapKit (com.yandex.android:maps.mobile), which is not served by any registry
// and needs its native library. Only the members the app's map code calls; the map keeps its
// objects and camera in memory and draws nothing.
package com.yandex.mapkit

import android.content.Context
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.traffic.TrafficLayer

object MapKitFactory {

    private var apiKey: String? = null
    private var instance: MapKit? = null

    @JvmStatic
    fun setApiKey(key: String) {
        apiKey = key
    }

    /** Like MapKit, an initialization without an API key is an error. */
    @JvmStatic
    fun initialize(context: Context?) {
        if (apiKey.isNullOrEmpty()) throw AssertionError("MapKit API key is not set")
        if (instance == null) instance = MapKit()
    }

    @JvmStatic
    fun getInstance(): MapKit = instance ?: throw AssertionError("MapKitFactory.initialize was not called")
}

/**
 * The MapKit runtime: started and stopped with the screen showing a map.
 */
class MapKit internal constructor() {

    var isStarted = false
        private set

    fun onStart() {
        isStarted = true
    }

    fun onStop() {
        isStarted = false
    }

    fun createTrafficLayer(mapWindow: MapWindow): TrafficLayer = TrafficLayer(mapWindow)
}
