// Stand-ins for the map objects of Yandex MapKit (com.yandex.mapkit.map; not served); see
// com/yandex/mapkit/MapKitFactory.kt. Objects keep their state in memory and are not drawn.
package com.yandex.mapkit.map

import android.graphics.PointF
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.runtime.image.ImageProvider

fun interface MapObjectTapListener {
    fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean
}

open class MapObject internal constructor() {
    var userData: Any? = null
    var isVisible = true
    var zIndex = 0f
    /**
     * Listeners are held strongly here and never called, whereas MapKit keeps only weak references
     * to them, so a listener the app does not keep can be collected.
     */
    internal val tapListeners = mutableListOf<MapObjectTapListener>()

    fun addTapListener(listener: MapObjectTapListener) {
        tapListeners.add(listener)
    }

    fun removeTapListener(listener: MapObjectTapListener) {
        tapListeners.remove(listener)
    }
}

class IconStyle {
    var anchor: PointF? = null
        private set
    var flat: Boolean? = null
        private set

    fun setAnchor(anchor: PointF): IconStyle = apply { this.anchor = anchor }

    fun setFlat(flat: Boolean): IconStyle = apply { this.flat = flat }
}

class PlacemarkMapObject internal constructor(var geometry: Point) : MapObject() {
    var icon: ImageProvider? = null
        private set
    var iconStyle: IconStyle = IconStyle()
        private set

    fun setIcon(image: ImageProvider) {
        icon = image
    }

    fun setIconStyle(style: IconStyle) {
        iconStyle = style
    }
}

class PolylineMapObject internal constructor(var geometry: Polyline) : MapObject() {
    var strokeColor = 0
    var strokeWidth = 5f
    var outlineColor = 0
    var outlineWidth = 0f
    /** Per segment index into the palette, when set. */
    var strokeColors: List<Int> = emptyList()
        private set
    val palette = mutableMapOf<Int, Int>()

    fun setStrokeColors(colors: List<Int>) {
        strokeColors = colors
    }

    fun setPaletteColor(colorIndex: Int, color: Int) {
        palette[colorIndex] = color
    }
}

class MapObjectCollection internal constructor() {
    private val objects = mutableListOf<MapObject>()

    /** The objects currently on the map, in the order they were added. */
    val children: List<MapObject> get() = objects

    fun addPlacemark(point: Point): PlacemarkMapObject = PlacemarkMapObject(point).also { objects.add(it) }

    fun addPolyline(polyline: Polyline): PolylineMapObject = PolylineMapObject(polyline).also { objects.add(it) }

    fun remove(mapObject: MapObject) {
        objects.remove(mapObject)
    }

    fun clear() {
        objects.clear()
    }
}
