// Stand-ins for com.yandex.mapkit.ScreenPoint and ScreenRect (Yandex MapKit is not served); see
// MapKitFactory.kt.
package com.yandex.mapkit

/** A point on the map view in pixels. */
class ScreenPoint(val x: Float, val y: Float)

class ScreenRect(val topLeft: ScreenPoint, val bottomRight: ScreenPoint)
