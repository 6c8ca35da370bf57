// Stand-in for com.yandex.mapkit.Animation (Yandex MapKit is not served); see MapKitFactory.kt.
package com.yandex.mapkit

class Animation(val type: Type, val duration: Float) {
    enum class Type { SMOOTH, LINEAR }
}
