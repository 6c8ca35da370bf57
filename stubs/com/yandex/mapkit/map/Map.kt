// Stand-ins for com.yandex.mapkit.map.Map and MapWindow (Yandex MapKit is not served); see
// com/yandex/mapkit/MapKitFactory.kt. The camera is kept in memory; screen and world points are
// converted with the spherical Mercator projection (256 px tiles) around the camera target, which
// sits at the centre of the focus rect. Azimuth and tilt are not applied to the conversion.
package com.yandex.mapkit.map

import com.yandex.mapkit.Animation
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.layers.CreateTileDataSource
import com.yandex.mapkit.layers.Layer
import com.yandex.mapkit.layers.LayerOptions
import com.yandex.mapkit.layers.TileDataSourceBuilder
import com.yandex.mapkit.logo.Logo
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

class Map internal constructor(private val window: MapWindow) {

    fun interface CameraCallback {
        fun onMoveFinished(completed: Boolean)
    }

    var cameraPosition = CameraPosition(Point(0.0, 0.0), 0f, 0f, 0f)
        private set

    val mapObjects = MapObjectCollection()
    val logo = Logo()

    var isZoomGesturesEnabled = true
    var isScrollGesturesEnabled = true
    var isNightModeEnabled = false

    private val cameraListeners = mutableListOf<CameraListener>()
    private val inputListeners = mutableListOf<InputListener>()
    private val layers = mutableListOf<Layer>()

    /** The tile layers on the map. */
    val tileLayers: List<Layer> get() = layers

    val visibleRegion: VisibleRegion
        get() {
            val width = window.width().toFloat()
            val height = window.height().toFloat()
            return VisibleRegion(
                window.toWorld(0f, 0f),
                window.toWorld(width, 0f),
                window.toWorld(0f, height),
                window.toWorld(width, height)
            )
        }

    fun move(position: CameraPosition) {
        cameraPosition = position
        cameraListeners.toList().forEach {
            it.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, true)
        }
    }

    /**
     * The animation is ignored: the camera jumps at once and the callback gets true straight away,
     * whereas MapKit moves over the animation's duration and reports false when the move is
     * interrupted.
     */
    fun move(position: CameraPosition, animation: Animation, callback: CameraCallback?) {
        move(position)
        callback?.onMoveFinished(true)
    }

    /** The camera that shows the geometry's bounding box inside the focus rect, north up. */
    fun cameraPosition(geometry: Geometry): CameraPosition {
        val box = geometry.boundingBox
        val sw = MapWindow.project(box.southWest, 0f)
        val ne = MapWindow.project(box.northEast, 0f)
        val center = MapWindow.unproject((sw.first + ne.first) / 2, (sw.second + ne.second) / 2, 0f)
        val rect = window.focusRect
        val width = rect?.let { it.bottomRight.x - it.topLeft.x } ?: window.width().toFloat()
        val height = rect?.let { it.bottomRight.y - it.topLeft.y } ?: window.height().toFloat()
        val spanX = max(ne.first - sw.first, 1e-9)
        val spanY = max(sw.second - ne.second, 1e-9)
        val zoom = min(log2(max(width, 1f) / spanX), log2(max(height, 1f) / spanY))
        return CameraPosition(center, zoom.toFloat().coerceIn(0f, 21f), 0f, 0f)
    }

    fun addCameraListener(listener: CameraListener) {
        cameraListeners.add(listener)
    }

    fun removeCameraListener(listener: CameraListener) {
        cameraListeners.remove(listener)
    }

    fun addInputListener(listener: InputListener) {
        inputListeners.add(listener)
    }

    fun removeInputListener(listener: InputListener) {
        inputListeners.remove(listener)
    }

    fun addTileLayer(layerId: String, options: LayerOptions, createTileDataSource: CreateTileDataSource): Layer {
        val builder = TileDataSourceBuilder()
        createTileDataSource.createTileDataSource(builder)
        return Layer(layerId, options, builder) { layers.remove(it) }.also { layers.add(it) }
    }

    /** Reports a tap at a view point to the input listeners, as a touch on the map would. */
    fun tap(x: Float, y: Float, long: Boolean) {
        val point = window.toWorld(x, y)
        inputListeners.toList().forEach { if (long) it.onMapLongTap(this, point) else it.onMapTap(this, point) }
    }
}

/**
 * The window a map is drawn in: the map view's size, and the focus rect the camera target is
 * centred in.
 */
class MapWindow internal constructor(private val widthOf: () -> Int, private val heightOf: () -> Int) {

    val map = Map(this)

    var focusRect: ScreenRect? = null

    fun width(): Int = widthOf()

    fun height(): Int = heightOf()

    fun worldToScreen(point: Point): ScreenPoint? {
        val camera = map.cameraPosition
        val (px, py) = project(point, camera.zoom)
        val (cx, cy) = project(camera.target, camera.zoom)
        val (fx, fy) = focusCenter()
        return ScreenPoint((fx + px - cx).toFloat(), (fy + py - cy).toFloat())
    }

    fun screenToWorld(point: ScreenPoint): Point? = toWorld(point.x, point.y)

    internal fun toWorld(x: Float, y: Float): Point {
        val camera = map.cameraPosition
        val (cx, cy) = project(camera.target, camera.zoom)
        val (fx, fy) = focusCenter()
        return unproject(cx + x - fx, cy + y - fy, camera.zoom)
    }

    private fun focusCenter(): Pair<Double, Double> {
        val rect = focusRect ?: return Pair(width() / 2.0, height() / 2.0)
        return Pair((rect.topLeft.x + rect.bottomRight.x) / 2.0, (rect.topLeft.y + rect.bottomRight.y) / 2.0)
    }

    internal companion object {
        private fun worldSize(zoom: Float) = 256.0 * 2.0.pow(zoom.toDouble())

        fun project(point: Point, zoom: Float): Pair<Double, Double> {
            val size = worldSize(zoom)
            val sinLat = sin(Math.toRadians(point.latitude.coerceIn(-85.0, 85.0)))
            val x = (point.longitude / 360.0 + 0.5) * size
            val y = (0.5 - ln((1 + sinLat) / (1 - sinLat)) / (4 * PI)) * size
            return Pair(x, y)
        }

        fun unproject(x: Double, y: Double, zoom: Float): Point {
            val size = worldSize(zoom)
            val longitude = (x / size - 0.5) * 360.0
            val n = PI * (1 - 2 * y / size)
            val latitude = Math.toDegrees(atan(0.5 * (exp(n) - exp(-n))))
            return Point(latitude, longitude)
        }
    }
}
