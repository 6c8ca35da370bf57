// Stand-in for com.yandex.mapkit.traffic.TrafficLayer (Yandex MapKit is not served); see
// MapKitFactory.kt.
package com.yandex.mapkit.traffic

import com.yandex.mapkit.map.MapWindow

class TrafficLayer(val mapWindow: MapWindow) {
    var isTrafficVisible = false
}
