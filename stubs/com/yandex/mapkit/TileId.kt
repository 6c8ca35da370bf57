// Stand-ins for com.yandex.mapkit.TileId and Version (Yandex MapKit is not served); see
// MapKitFactory.kt.
package com.yandex.mapkit

class TileId(val x: Int, val y: Int, val z: Int)

class Version(val str: String)
