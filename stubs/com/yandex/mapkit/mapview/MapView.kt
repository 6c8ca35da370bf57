// Stand-in for com.yandex.mapkit.mapview.MapView (Yandex MapKit is not served); see
// com/yandex/mapkit/MapKitFactory.kt. An empty view whose map keeps its state in memory.
package com.yandex.mapkit.mapview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapWindow

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val mapWindow = MapWindow({ width }, { height })

    val map: Map
        get() = mapWindow.map

    var isStarted = false
        private set

    fun onStart() {
        isStarted = true
    }

    fun onStop() {
        isStarted = false
    }
}
