package app.map.vtm

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.list.createTextBitmap
import app.list.dpToPx
import app.list.dpToPxFloat
import app.list.getColorCompat
import app.list.getDrawableBitmap
import app.map.ActionListener
import app.map.DataListener
import app.map.FinishedListener
import app.map.MapListener
import app.map.MapMoveListener
import app.map.MarkerListener
import app.map.ReadyListener
import app.map.ResultListener
import app.map.TapListener
import app.map.TileUrlProvider
import app.map.ZoomListener
import app.model.UnitModel
import app.navigation.BaseFragment
import app.navigation.CameraPosition
import app.navigation.EventMarker
import app.navigation.EventMarkerData
import app.navigation.GeoRect
import app.navigation.TrackMapEventMarker
import app.navigation.UnitEventType
import app.navigation.UnitMarker
import app.unit.history.createEventIcon
import app.velrator.VelraTor
import app.usecase.TileLayerType
import com.jalberix.vtm.AndroidMarker
import com.jalberix.vtm.TextureMapDelegate
import com.jalberix.vtm.TextureMapView
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.oscim.android.canvas.AndroidBitmap
import org.oscim.backend.canvas.Paint
import org.oscim.core.BoundingBox
import org.oscim.core.GeoPoint
import org.oscim.core.MapPosition
import org.oscim.core.Tile
import org.oscim.event.Event
import org.oscim.event.MotionEvent
import org.oscim.layers.Layer
import org.oscim.layers.PathLayer
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerSymbol
import org.oscim.map.Map
import org.oscim.theme.styles.LineStyle
import org.oscim.tiling.source.UrlTileSource
import org.oscim.tiling.source.bitmap.BitmapTileSource
import java.io.File
import java.io.IOException

class VtmMapController :
    BaseFragment(),
    MapListener {

    companion object {
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes. The L suffix makes the constant a Long.
         */
        private const val DISK_CACHE_SIZE = 100 * 1024 * 1024L

        /**
         * Companion state outlives each controller. onDestroyView closes diskCache and clears it
         * only when closing succeeds.
         */
        private var diskCache: po.a_2? = null
        private var tileSource: TileSource? = null

        /**
         * The refresh listener is called before the camera listener; bearing is always reported as
         * 0.
         */
        private fun onMapMoved(controller: VtmMapController, event: Event, motionEvent: MotionEvent) {
            val mapPosition = controller.getMapPosition()
            val zoom = bu.b_2.c(mapPosition.c).toFloat()
            controller.refreshListener?.onRefresh()
            controller.cameraListener?.onCameraMoved(
                mapPosition.b(),
                mapPosition.c(),
                zoom,
                0f
            )
        }

        private fun onMapGesture(controller: VtmMapController, event: Event, position: MapPosition) {
            // Only the Map.r event is handled; all other events are ignored.
            if (event == Map.r) {
                val mapPosition = controller.getMapPosition()
                val newZoom = bu.b_2.c(mapPosition.c).toFloat()
                // lastZoom starts at -1f, so the first matching event calls panListener. After
                // that, it fires only when the zoom changes.
                if (controller.lastZoom != newZoom) {
                    controller.panListener?.onAction()
                    controller.lastZoom = newZoom
                }
                controller.cameraListener?.onCameraMoved(
                    mapPosition.b(),
                    mapPosition.c(),
                    newZoom,
                    0f
                )
            }
        }

        private fun animateTo(controller: VtmMapController, unitMarker: UnitMarker) {
            controller.map?.let { map ->
                map.i()?.let { mapPosition ->
                    mapPosition.j(unitMarker.latitude, unitMarker.longitude)
                    controller.applyViewport(mapPosition)
                }
            }
        }

        private fun onMapReady(controller: VtmMapController) {
            controller.getMapOptions()?.onFinished()
        }

        // Expands the X/Y/Z/G placeholders of the tile path; G is the inverted zoom level.
        private fun formatLabel(tileSource: UrlTileSource, tile: Tile): String {
            return buildString {
                for (item in tileSource.i()) {
                    // Only one-character items can be placeholders; longer items and any other
                    // single character are appended unchanged.
                    if (item.length == 1) {
                        when (item[0]) {
                            'X' -> {
                                append(tileSource.o(tile.b))
                                continue
                            }
                            'Y' -> {
                                append(tileSource.p(tile.c))
                                continue
                            }
                            'Z' -> {
                                append(tileSource.q(tile.d))
                                continue
                            }
                            'G' -> {
                                // For example, Z = 5 gives G = 12.
                                append(17 - tileSource.q(tile.d))
                                continue
                            }
                        }
                    }
                    append(item)
                }
            }
        }
    }

    private var mapListener: FinishedListener? = null
    var markerClickListener: ResultListener? = null
        private set
    var secondaryClickListener: ResultListener? = null
        private set
    var pointSelectListener: ZoomListener? = null
        private set
    var panListener: ActionListener? = null
        private set
    var tapListener: TapListener? = null
        private set
    var cameraListener: MapMoveListener? = null
        private set
    var refreshListener: ReadyListener? = null
        private set
    var markerMoveListener: MarkerListener? = null
        private set
    var markerDragListener: DataListener? = null
        private set
    private var showLabels: Boolean = false
    private var showSecondaryLabels: Boolean = false
    private var autoCenter = true

    private var markerLayer: ItemizedLayer<AndroidMarker>? = null
    private var mapView: TextureMapView? = null
    private var map: TextureMapDelegate? = null

    private lateinit var routeOverlay: PathLayer
    private lateinit var speedingRouteOverlay: PathLayer
    private lateinit var routeBgOverlay: PathLayer

    private var lastZoom = -1f
    private var isNewView = true

    private var offsetTop = 0
    private var offsetBottom = 0

    val removedOverlays = mutableListOf<Layer>()
    var initMapJob: Deferred<Unit>? = null
        private set
    private var loadMapJob: Job? = null

    private fun applyViewport(mapPosition: MapPosition) {
        map?.let { map ->
            map.c()?.f(mapPosition)
            map.v(true)
        }
    }

    private fun cancelLoads() {
        // Only jobs still active are cancelled; finished jobs are left as they are.
        if (initMapJob != null && initMapJob!!.isActive) {
            initMapJob?.cancel()
        }
        if (loadMapJob != null && loadMapJob!!.isActive) {
            loadMapJob?.cancel()
        }
    }

    private fun clearOverlays() {
        for (layer in removedOverlays) {
            layer.j()
        }
        // The list is emptied so these layers are not handled twice.
        removedOverlays.clear()
    }

    private fun createSingleEventMarker(event: UnitEvent): EventMarker {
        // from and its coordinates must be non-null, or this throws.
        var latitude: Double = event.from!!.latitude!!
        var longitude: Double = event.from!!.longitude!!
        // Theft and fueling events carry their own coordinates
        if ((UnitEventType.fromType(event.type) == UnitEventType.THEFT ||
                UnitEventType.fromType(event.type) == UnitEventType.FUELING) &&
            event.latDiff != null && event.lonDiff != null
        ) {
            // The event's own coordinates replace from only when both are present.
            latitude = event.latDiff!!
            longitude = event.lonDiff!!
        }
        val marker = AndroidMarker("", "", GeoPoint(latitude, longitude))
        val bitmap = createEventIcon(hostActivity!!.applicationContext, event)
        marker.b(MarkerSymbol(AndroidBitmap(bitmap), MarkerSymbol.HotspotPlace.BOTTOM_CENTER, true))
        return EventMarker(EventMarkerData(marker))
    }

    private fun createSpeedingMarker(event: UnitEvent, trackEvent: UnitEvent): EventMarker {
        // The track must not be empty, or first() and last() throw. A one-point track puts both
        // dots on the same point.
        val start = trackEvent.track.first()
        val end = trackEvent.track.last()
        val startPointMarker = AndroidMarker("", "", GeoPoint(start.latitude, start.longitude))
        startPointMarker.b(
            MarkerSymbol(
                AndroidBitmap(hostActivity!!.applicationContext.getDrawableBitmap(R.drawable.red_dot)),
                0f,
                0f,
                true
            )
        )
        val endPointMarker = AndroidMarker("", "", GeoPoint(end.latitude, end.longitude))
        endPointMarker.b(
            MarkerSymbol(
                AndroidBitmap(hostActivity!!.applicationContext.getDrawableBitmap(R.drawable.red_dot)),
                0f,
                0f,
                true
            )
        )
        val points = ArrayList<GeoPoint>()
        for (position in trackEvent.track) {
            points.add(GeoPoint(position.latitude, position.longitude))
        }
        return EventMarker(EventMarkerData(startPointMarker, endPointMarker, null, points))
    }

    private fun createTripMarker(event: UnitEvent): EventMarker {
        // The track must not be empty, or first() and last() throw.
        val start = event.track.first()
        val end = event.track.last()
        val startPointMarker = AndroidMarker("", "", GeoPoint(start.latitude, start.longitude))
        startPointMarker.b(
            MarkerSymbol(
                AndroidBitmap(hostActivity!!.applicationContext.getDrawableBitmap(R.drawable.ic_route_start)),
                0.5f,
                0.9f,
                true
            )
        )
        val endPointMarker = AndroidMarker("", "", GeoPoint(end.latitude, end.longitude))
        endPointMarker.b(
            MarkerSymbol(
                AndroidBitmap(hostActivity!!.applicationContext.getDrawableBitmap(R.drawable.ic_route_finish)),
                0.5f,
                0.9f,
                true
            )
        )
        val points = ArrayList<GeoPoint>()
        for (position in event.track) {
            points.add(GeoPoint(position.latitude, position.longitude))
        }
        return EventMarker(EventMarkerData(startPointMarker, endPointMarker, points))
    }

    /**
     * When map is null, this returns a default MapPosition.
     */
    private fun getMapPosition(): MapPosition {
        val mapPosition = MapPosition()
        map?.w()?.f(mapPosition)
        return mapPosition
    }

    private fun createTileLayer(
        tileLayerType: TileLayerType,
        baseUrl: String,
        sessionId: String,
        userId: Long,
        findMaxZoom: Boolean,
        cached: Boolean
    ): TileLayer {
        // Cached layers always use density 1, so their tile path does not vary with the screen.
        // Other layers use the display density.
        val density = if (cached) 1f else resources!!.displayMetrics.density
        val url = TileUrlProvider(tileLayerType).buildUrl(baseUrl)
        val tileSource = BitmapTileSource.r()
            .h(url)
            .a(tileLayerType.name + "_" + sessionId)
            .g(TileUrlProvider(tileLayerType).buildTilePath(sessionId, density, userId))
            .f(si.a_2.a_3())
            .i()
        tileSource.n { source, tile -> formatLabel(source, tile) }
        val tileCache = VtmMapController.tileSource
        // The shared tileSource is attached only when findMaxZoom is set and the disk cache
        // opened.
        if (tileCache != null && findMaxZoom) tileSource.f(tileCache)
        return TileLayer(map!!, tileSource)
    }

    /**
     * The disk cache is opened once and shared through the companion. On any exception, tileSource
     * keeps its previous value.
     */
    private fun initTileCache(tileLayerType: TileLayerType) {
        try {
            if (diskCache == null) diskCache = openTileCache(hostActivity!!.applicationContext)
            if (diskCache != null) {
                tileSource = TileSource(tileLayerType.name, diskCache!!)
            }
        } catch (e: Exception) {
            // The tile cache is optional; tiles are loaded without it
        }
    }

    private fun setupMap(view: View) {
        yv.h_2.j(
            hostActivity!!.getColorCompat(R.color.background_app)
        )
        map = mapView!!.c()

        map!!.a.a { event, motionEvent ->
            onMapMoved(this@VtmMapController, event, motionEvent)
        }
        map!!.b.a { event, position ->
            onMapGesture(this@VtmMapController, event, position)
        }

        // Only a freshly inflated view gets new layers at 1 and 2; a reused view keeps the ones it
        // already had.
        if (isNewView) {
            try {
                map?.e()

                // Replace the default layers at 1 and 2 with placeholders
                if (map!!.p().size > 2) {
                    // Position 2 is removed before position 1, so removing it does not shift the
                    // layer still waiting at position 1.
                    map!!.p()[2].j()
                    map!!.p().removeAt(2)
                }
                if (map!!.p().size > 1) {
                    map!!.p()[1].j()
                    map!!.p().removeAt(1)
                }

                val layer = GeoFenceRemoteDataSource(map)
                val layer2 = GeoFenceRemoteDataSource(map)

                map!!.p().add(1, layer2)
                map!!.p().add(2, layer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Everything from position 3 on is dropped and rebuilt below, so a reused view does not
        // pile up duplicate overlays. The list must already hold at least 3 layers, or subList
        // throws.
        map!!.p().subList(3, map!!.p().size).clear()

        val symbol = MarkerSymbol(
            lv.b_2.g(
                resources,
                R.drawable.active_map_pin
            ),
            MarkerSymbol.HotspotPlace.CENTER, true
        )
        markerLayer = ItemizedLayer(map, ArrayList(), symbol, object : ItemizedLayer.OnItemGestureListener<AndroidMarker> {
            override fun b(index: Int, item: AndroidMarker?): Boolean {
                return true
            }

            override fun a(index: Int, item: AndroidMarker?): Boolean {
                // Both click listeners receive the same value. The tapped item must be non-null.
                markerClickListener?.onResult(item!!.c())
                secondaryClickListener?.onResult(item!!.c())
                return true
            }
        })

        val line = LineStyle(
            ContextCompat.getColor(hostActivity!!.applicationContext, R.color.event_track),
            2f.dpToPx().toFloat(), Paint.Cap.ROUND
        )
        val bgLine = LineStyle(
            ContextCompat.getColor(hostActivity!!.applicationContext, R.color.white),
            4f.dpToPx().toFloat(), Paint.Cap.ROUND
        )
        val speedingLine = LineStyle(
            ContextCompat.getColor(hostActivity!!.applicationContext, R.color.background_critical),
            2f.dpToPx().toFloat(), Paint.Cap.ROUND
        )

        routeOverlay = PathLayer(map, line)
        speedingRouteOverlay = PathLayer(map, speedingLine)
        routeBgOverlay = PathLayer(map, bgLine)

        val eventsOverlay = object : MapEventsLayer(map!!) {
            override fun onLongPress(e: MotionEvent) {
                // Long press passes the event on to super; tap does not.
                val point = getGeoPointAt(e.e(), e.g())
                if (point != null) {
                    pointSelectListener?.onPointSelected(point.latitude, point.longitude, getCurrentZoom().toInt())
                }
                super.onLongPress(e)
            }

            override fun onTap(e: MotionEvent) {
                val point = getGeoPointAt(e.e(), e.g())
                if (point != null) {
                    tapListener?.onTap(point.latitude, point.longitude, getCurrentZoom().toInt())
                }
            }
        }
        // The layer order is fixed: 3 is the render slot that setRenderLayer, updateRenderLayer
        // and clearRenderLayer replace, 4 to 6 are the route overlays, 7 is markerLayer, and the
        // tap overlay goes last. drawVelraTor inserts at 7, so traces land under the markers.
        map!!.p().also {
            it.add(3, PathLayer(map, line))
            it.add(4, routeBgOverlay)
            it.add(5, routeOverlay)
            it.add(6, speedingRouteOverlay)
            it.add(7, markerLayer)
            it.add(eventsOverlay)
        }

        markerLayer?.s()

        // The ready listener is called 100 ms after setup. onDestroyView clears it, so a view
        // destroyed before then reports nothing.
        view.postDelayed({ onMapReady(this@VtmMapController) }, 100L)
        map!!.v(true)
    }

    private fun openTileCache(context: Context): po.a_2? {
        try {
            return po.a_2.k1(File(context.externalCacheDir, "vtiles"), 1, 1, DISK_CACHE_SIZE)
        } catch (e: Exception) {
        }
        // This is reached only when opening failed, since success returns inside the try.
        Log.e("TAG", "Couldn't open disk cache.")
        return null
    }

    override fun createTrackEventMarker(unitEvent: UnitEvent): TrackMapEventMarker {
        val model = TrackMapEventMarker.fromEvent(unitEvent)
        // The marker id is the event's start time, or 0 when from or timeMs is missing.
        model.marker = AndroidMarker(
            model.event.from?.timeMs ?: 0L,
            "",
            "",
            GeoPoint(model.latitude, model.longitude)
        )
        return model
    }

    override fun removeTrackEventMarker(trackMapEventMarker: TrackMapEventMarker) {
        if (trackMapEventMarker.marker is AndroidMarker) {
            markerLayer?.u(trackMapEventMarker.marker as AndroidMarker)
        }
    }

    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, animated: Boolean) {
        val centerY = (bottom.toFloat() / map!!.h())
        val centerX = (top.toFloat() / map!!.h())
        // The offsets are kept because getVisibleRegion, moveCameraToRect and moveCameraToEvent
        // subtract them.
        this.offsetTop = top
        this.offsetBottom = bottom
        map?.w()?.B(0f, (centerX - centerY))
        map!!.u(getMapPosition())
        map!!.b.b(Map.k, getMapPosition())
        map!!.v(true)
        val mapPosition = getMapPosition()
        val zoom = bu.b_2.c(mapPosition.c).toFloat()
        cameraListener?.onCameraMoved(
            mapPosition.b(),
            mapPosition.c(),
            zoom,
            0f
        )
    }

    override fun moveCameraToEvent(eventMarker: EventMarker) {
        val map = map ?: return
        val mapView = mapView ?: return
        val start = eventMarker.data.startMarker as? AndroidMarker ?: return

        val mapPosition = MapPosition()
        // A single-point marker is centred at zoom 16. One with a finish marker is fitted to a box
        // around its points.
        if (eventMarker.data.finishMarker == null) {
            mapPosition.j(start.d.i(), start.d.k())
            mapPosition.l(16)
        } else {
            val finish = eventMarker.data.finishMarker as? AndroidMarker ?: return
            val points = mutableListOf<GeoPoint>()
            points.add(start.d)
            points.add(finish.d)
            if (eventMarker.data.routePoints != null) {
                // Route points take priority; speeding points are added only when there are no
                // route points.
                points.addAll(eventMarker.data.routePoints as List<GeoPoint>)
            } else if (eventMarker.data.speedingPoints != null) {
                points.addAll(eventMarker.data.speedingPoints as List<GeoPoint>)
            }
            // The fit area loses 50 dp on each side, and its height also loses both offsets. If 50
            // dp is 150 px, a 1080 px wide view fits into 780 px.
            mapPosition.i(
                BoundingBox(points),
                mapView.width - (50f.dpToPx() * 2),
                mapView.height - (50f.dpToPx() * 2) - (offsetTop + offsetBottom)
            )
        }

        map.c().f(mapPosition)
        map.v(true)
    }

    override fun setOnRefreshListener(listener: ReadyListener?) {
        this.refreshListener = listener
    }

    override fun createMyLocationMarker(currentLocation: Location, myLocationBitmap: Bitmap): UnitMarker {
        val myLocation =
            UnitMarker(-1L, currentLocation.latitude, currentLocation.longitude, "", "")
        val model = AndroidMarker(-1, "", "", GeoPoint(myLocation.latitude, myLocation.longitude))
        model.b(MarkerSymbol(AndroidBitmap(myLocationBitmap), MarkerSymbol.HotspotPlace.CENTER, true))
        myLocation.marker = model

        markerLayer?.p(myLocation.marker as AndroidMarker)
        map!!.v(true)
        return myLocation
    }

    override fun setGesturesEnabled(isEnabled: Boolean) {
        map?.g()?.l(isEnabled)
        map?.g()?.n(isEnabled)
        map?.g()?.m(isEnabled)
        mapView?.isClickable = isEnabled
    }

    override fun addTrackEndpoints(
        startPoint: app.navigation.GeoPoint,
        endPoint: app.navigation.GeoPoint,
        singlePoint: Boolean
    ) {
        if (singlePoint) {
            val startPointMarker = AndroidMarker(
                "",
                "",
                GeoPoint(startPoint.latitude, startPoint.longitude)
            )
            startPointMarker.b(
                MarkerSymbol(
                    AndroidBitmap(
                        hostActivity!!.applicationContext.getDrawableBitmap(R.drawable.ic_track_start_stop)
                    ),
                    0.5f,
                    0.5f,
                    true
                )
            )
            markerLayer?.p(startPointMarker)
            map!!.v(true)
        } else {
            val startPointMarker =
                AndroidMarker("", "", GeoPoint(startPoint.latitude, startPoint.longitude))
            startPointMarker.b(
                MarkerSymbol(
                    AndroidBitmap(hostActivity!!.applicationContext.getDrawableBitmap(R.drawable.ic_route_start)),
                    0.5f,
                    0.9f,
                    true
                )
            )

            val endPointMarker =
                AndroidMarker("", "", GeoPoint(endPoint.latitude, endPoint.longitude))
            endPointMarker.b(
                MarkerSymbol(
                    AndroidBitmap(hostActivity!!.applicationContext.getDrawableBitmap(R.drawable.ic_route_finish)),
                    0.5f,
                    0.9f,
                    true
                )
            )

            markerLayer?.p(startPointMarker)
            markerLayer?.p(endPointMarker)
            map!!.v(true)
        }
    }

    override fun setZoomLimits(minZoom: Int, maxZoom: Int) {
        map!!.w().m(minZoom)
        // The upper bound is given as (2^(maxZoom + 1)) - 1: maxZoom 17 gives 262143. A maxZoom
        // above 29 overflows the Int shift.
        map!!.w().l(((1 shl (maxZoom + 1)) - 1).toDouble())
    }

    override fun updateRenderLayer(baseUrl: String, sid: String) {
        try {
            val newLayer = createTileLayer(
                TileLayerType.JALBERIX_RENDER,
                baseUrl, sid, 0L, false, false
            )

            val layers = map!!.p()
            if (layers.size > 3) {
                layers[3].j()
                layers.removeAt(3)
            }
            layers.add(3, newLayer)
            map!!.b.b(Map.k, getMapPosition())
            map!!.v(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun removeVelraTor(velraTor: VelraTor) {
        val timeline = velraTor.mapData as? TimelinePresenter
        timeline?.layers?.forEach { item ->
            map?.p()?.remove(item)
        }

        map?.v(true)
    }

    override fun getCurrentZoom(): Float {
        return bu.b_2.c(getMapPosition().c).toFloat()
    }

    override fun centerOnUnit(unitMarker: UnitMarker, zoomIn: Boolean) {
        // Zooming in applies at once at zoom 16. Otherwise the move keeps the current zoom and
        // runs after 600 ms.
        if (zoomIn) {
            map?.let { map ->
                map.i()?.let { mapPosition ->
                    mapPosition.j(unitMarker.latitude, unitMarker.longitude)
                    mapPosition.l(16)
                    applyViewport(mapPosition)
                }
            }
        } else {
            Handler().postDelayed({
                animateTo(this@VtmMapController, unitMarker)
            }, 600L)
        }
    }

    override fun createUnitMarker(unit: UnitModel, selected: Boolean): UnitMarker {
        val model = UnitMarker.fromUnit(unit)
        model.marker = AndroidMarker(
            unit.id, "", "", GeoPoint(model.latitude, model.longitude)
        )
        val unitText = AndroidMarker(
            unit.id,
            model.name,
            "",
            GeoPoint(model.latitude, model.longitude)
        )
        // The name label is anchored at -1.8. The drivers label moves to -2.8 when names are
        // shown, so the two do not overlap.
        unitText.b(
            MarkerSymbol(
                AndroidBitmap(
                    createTextBitmap(
                        model.name,
                        hostActivity!!.resources.displayMetrics.density,
                        hostActivity!!.getColorCompat(R.color.colorPrimary)
                    )
                ),
                0.5f,
                -1.8f,
                true
            )
        )
        model.nameMarker = unitText
        model.drivers?.takeIf { it.isNotEmpty() }?.let { drivers ->
            val driversMarker = AndroidMarker(
                unit.id,
                "",
                "",
                GeoPoint(model.latitude, model.longitude)
            )

            // One driver shows that driver's name; several show the count followed by the
            // map_drivers string.
            val textLabel = if (drivers.size == 1) {
                drivers.first()
            } else {
                "${drivers.size} ${hostActivity?.getString(R.string.map_drivers)}"
            }
            driversMarker.b(
                MarkerSymbol(
                    AndroidBitmap(
                        createTextBitmap(
                            textLabel,
                            hostActivity!!.resources.displayMetrics.density,
                            hostActivity!!.getColorCompat(R.color.colorPrimary)
                        )
                    ),
                    0.5f,
                    if (showLabels) -2.8f else -1.8f,
                    true
                )
            )
            model.driversMarker = driversMarker
        }
        return model
    }

    override fun createEventMarker(event: UnitEvent): EventMarker {
        // TRIP and TOTAL share the trip marker, and SPEEDING passes the same event as both
        // arguments. Every other type gets a single icon.
        if (UnitEventType.fromType(event.type) == UnitEventType.TRIP ||
            UnitEventType.fromType(event.type) == UnitEventType.TOTAL
        ) {
            return createTripMarker(event)
        } else if (UnitEventType.fromType(event.type) == UnitEventType.SPEEDING) {
            return createSpeedingMarker(event, event)
        }
        return createSingleEventMarker(event)
    }

    override fun toScreenPoint(latitude: Double, longitude: Double): android.graphics.Point {
        val point = com.jalberix.wialon.domain.entities.Point()
        map!!.w().p(GeoPoint(latitude, longitude), point)
        // The coordinates are truncated to Int pixels.
        return android.graphics.Point(point.a.toInt(), point.b.toInt())
    }

    override fun drawVelraTor(velraTor: VelraTor, eventColor: Int, alphaColor: Int) {
        // No trace is drawn for an empty trace or below zoom 13.
        if (velraTor.segments.isEmpty() || getCurrentZoom() < 13f) return
        var i = 0
        val timeline = mutableListOf<PathLayer>()
        velraTor.segments.values.forEach { data ->
            val path = data.map {
                GeoPoint(it.latitude, it.longitude)
            }
            // Each following segment is drawn more transparent
            val alpha = 255 - (i * 17)

            val shadow = PathLayer(
                map,
                LineStyle(
                    e4.c_2.k(alphaColor, alpha), 4f.dpToPxFloat(),
                    Paint.Cap.BUTT
                )
            )
            shadow.m(path)

            val line = PathLayer(
                map,
                LineStyle(
                    e4.c_2.k(eventColor, alpha), 2f.dpToPxFloat(),
                    Paint.Cap.BUTT
                )
            )
            line.m(path)
            i++
            timeline.add(line)
            timeline.add(shadow)

            // Both layers go in at index 7, shadow last, so the shadow sits under its line and
            // both stay below markerLayer. Each later segment is inserted under the earlier ones.
            map?.p()?.let { layers ->
                layers.add(7, line)
                layers.add(7, shadow)
            }
        }
        map?.v(true)

        // The layers are kept in mapData so removeVelraTor can find them. Any other mapData type
        // makes removal do nothing.
        velraTor.mapData = TimelinePresenter(timeline)
    }

    override fun onAttached(activity: Activity) {
        super.onAttached(activity)
        mapView?.d()
    }

    override fun zoomToUnits(unitMarkers: List<UnitMarker>) {
        if (unitMarkers.isEmpty() || map == null || mapView == null) return

        val geoPoints = unitMarkers.map { unitMarker ->
            GeoPoint(unitMarker.latitude, unitMarker.longitude)
        }

        // A single unit is centred at 16 directly, because a bounding box of one point has no
        // extent.
        if (unitMarkers.size < 2) {
            map!!.A(geoPoints.first().i(), geoPoints.first().k(), 16.0)
            mapView!!.setPadding(50f.dpToPx(), 50f.dpToPx(), 50f.dpToPx(), 50f.dpToPx())
            map!!.v(true)
            return
        }

        val box = BoundingBox(geoPoints)
        mapView!!.setPadding(50f.dpToPx(), 50f.dpToPx(), 50f.dpToPx(), 50f.dpToPx())
        val mapPosition = MapPosition()
        // Here 50 dp is subtracted once from each dimension, not once per side.
        mapPosition.i(
            box,
            mapView!!.width - 50f.dpToPx(),
            mapView!!.height - 50f.dpToPx()
        )
        // The fit is capped at 16, the level used for single points, so closely grouped units are
        // not zoomed in further.
        if (mapPosition.e() > 16) {
            mapPosition.l(16)
        }

        map!!.c().c(1000L, mapPosition)
        map!!.v(true)
    }

    override fun setOnMarkerClickListener(listener: ResultListener?) {
        this.markerClickListener = listener
    }

    override fun createTrackPointMarker(latitude: Double, longitude: Double): TrackMapEventMarker {
        val model = TrackMapEventMarker.create(latitude, longitude)
        model.marker = AndroidMarker(0, "", "", GeoPoint(model.latitude, model.longitude))
        return model
    }

    override fun redraw() { }

    override fun onDetached(activity: Activity) {
        super.onDetached(activity)
        mapView?.e()
    }

    override fun setRenderLayer(baseUrl: String, sessionId: String) {
        try {
            val layers = map!!.p()
            val newLayer = createTileLayer(
                TileLayerType.JALBERIX_RENDER, baseUrl, sessionId, 0L, false, false
            )
            if (layers.size > 3) {
                layers[3].j()
                layers.removeAt(3)
            }
            layers.add(3, newLayer)
            map!!.b.b(Map.k, getMapPosition())
            map!!.v(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setOnSecondaryMarkerClickListener(listener: ResultListener?) {
        this.secondaryClickListener = listener
    }

    override fun onViewBound(view: View) {
        super.onViewBound(view)
        val arr = (this.hostActivity as MainActivity).getViewsByTag()
        arr["R.layout.controller_vtm_map"] = mutableSetOf<View>(view)
    }

    override fun moveCameraToTrackEvent(eventMarker: TrackMapEventMarker) {
        if (eventMarker.marker is AndroidMarker) {
            val start = eventMarker.marker as AndroidMarker
            val mapPosition = MapPosition()
            mapPosition.j(start.d.i(), start.d.k())
            mapPosition.l(16)
            map?.c()?.f(mapPosition)
            map?.v(true)
        }
    }

    override fun setShowLabels(showLabels: Boolean) {
        this.showLabels = showLabels
    }

    override fun cancelMapLoading() {
        cancelLoads()
    }

    override fun setBearing(bearing: Float) {
        val mapPosition = getMapPosition()
        mapPosition.h(bearing)
        map!!.c().f(mapPosition)
        map!!.v(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        isNewView = true
        val arr = (this.hostActivity as MainActivity).getViewsByTag()
        // A view cached by onViewBound or onDestroyView is reused instead of inflating a new one.
        var view = arr["R.layout.controller_vtm_map"]?.firstOrNull()
        if (view == null) {
            view = inflater.inflate(R.layout.controller_vtm_map, container, false)
        } else {
            // Reuse the cached map view after detaching it from its old parent
            if (view.parent != null) {
                val parentViewGroup = view.parent as ViewGroup
                parentViewGroup.removeView(view)
                view.requestLayout()
            }
            // A reused view keeps the layers it already has at 1 and 2.
            isNewView = false
        }
        mapView = view.findViewById(R.id.mapView)
        setupMap(view)
        return view
    }

    override fun onDestroyView(view: View) {
        val map = (this.hostActivity as MainActivity).getViewsByTag()
        // The view is cached for the next onCreateView. The listeners are cleared so the cached
        // view cannot call back into this controller.
        map["R.layout.controller_vtm_map"] = mutableSetOf<View>(view)
        setOnMapReadyListener(null)
        setOnMarkerClickListener(null)
        setOnSecondaryMarkerClickListener(null)
        setOnPointSelectListener(null)
        setOnMapTapListener(null)
        setOnPanListener(null)
        diskCache?.let {
            try {
                it.close()
                diskCache = null
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        clearOverlays()
        super.onDestroyView(view)
    }

    override fun updateTrackEventMarker(unitMarker: TrackMapEventMarker, bitmapDescriptor: Bitmap) {
        if (unitMarker.marker != null && unitMarker.marker is AndroidMarker) {
            val model = (unitMarker.marker as AndroidMarker)
            model.b(
                MarkerSymbol(
                    AndroidBitmap(bitmapDescriptor),
                    MarkerSymbol.HotspotPlace.CENTER,
                    false
                )
            )
            model.d(unitMarker.rotation)
            markerLayer?.p(model)
            map!!.v(true)
        }
    }

    override fun getCameraPosition(): CameraPosition {
        val mapPosition = getMapPosition()
        val model = CameraPosition()
        // The bearing sign is flipped here, and setCameraPosition flips it back, so a
        // read-then-write keeps the same bearing.
        model.bearing = -mapPosition.d
        model.latitude = mapPosition.b()
        model.longitude = mapPosition.c()
        model.zoom = getCurrentZoom()

        return model
    }

    override fun getVisibleRegion(): GeoRect {
        val mapViewport = map!!.w().d(null, 0)
        mapViewport.c()

        // Shrink the region by the parts covered by the top and bottom offsets
        val topShift = mapViewport.b() * (offsetTop.toFloat() / mapView!!.height)
        val bottomShift = mapViewport.b() * (offsetBottom.toFloat() / mapView!!.height)
        mapViewport.c += bottomShift
        mapViewport.d -= topShift

        return GeoRect(
            app.navigation.GeoPoint(mapViewport.c, mapViewport.a),
            app.navigation.GeoPoint(mapViewport.d, mapViewport.b)
        )
    }

    override fun getMapOptions(): FinishedListener? = mapListener

    override fun getGeoPointAt(x: Float, y: Float): app.navigation.GeoPoint? {
        val point = map
            ?.w()
            ?.b(x, y)
        point?.let {
            return app.navigation.GeoPoint(it.i(), it.k())
        }
        return null
    }

    override fun setOnCameraMoveListener(listener: MapMoveListener?) {
        this.cameraListener = listener
    }

    override fun setOnMarkerMoveListener(listener: MarkerListener?) {
        this.markerMoveListener = listener
    }

    override fun setOnMapTapListener(listener: TapListener?) {
        this.tapListener = listener
    }

    override fun moveCameraToRect(geoRect: GeoRect, padding: Int) {
        val map = map ?: return
        val mapView = mapView ?: return

        val box = BoundingBox(
            listOf(
                GeoPoint(geoRect.bottomRight.latitude, geoRect.bottomRight.longitude),
                GeoPoint(geoRect.topLeft.latitude, geoRect.topLeft.longitude)
            )
        )
        val mapPosition = MapPosition()
        // Padding applies on each side, and the offsets also reduce the height. For a 1080x1920
        // view with padding 48 and offsets 200 + 300, the fit area is 984 x 1324.
        mapPosition.i(
            box,
            mapView.width - (padding * 2),
            mapView.height - (offsetTop + offsetBottom) - (padding * 2)
        )
        if (mapPosition.e() > 16) {
            mapPosition.l(16)
        }
        map.c().f(mapPosition)
    }

    override fun moveCameraToUnit(unitMarker: UnitMarker, zoomIn: Boolean) {
        val map = map ?: return
        val mapPosition = map.i()
        mapPosition.j(unitMarker.latitude, unitMarker.longitude)
        // Zoom is forced to 16 only when zoomIn is set; otherwise the current zoom stays.
        if (zoomIn) mapPosition.l(16)
        applyViewport(mapPosition)
    }

    override fun moveUnitMarker(unitMarkerFrom: UnitMarker, position: Pair<Double, Double>) {
        if (unitMarkerFrom.marker is AndroidMarker) {
            val unitMarker = (unitMarkerFrom.marker as AndroidMarker)
            markerLayer?.u(unitMarker)
            unitMarker.d = GeoPoint(position.first, position.second)
            markerLayer?.p(unitMarker)
        }
        if (unitMarkerFrom.nameMarker is AndroidMarker) {
            val unitMarker = (unitMarkerFrom.nameMarker as AndroidMarker)
            markerLayer?.u(unitMarker)
            unitMarker.d = GeoPoint(position.first, position.second)
            markerLayer?.p(unitMarker)
        }
        if (unitMarkerFrom.driversMarker is AndroidMarker) {
            val unitMarker = unitMarkerFrom.driversMarker as AndroidMarker
            markerLayer?.u(unitMarker)
            unitMarker.d = GeoPoint(position.first, position.second)
            markerLayer?.p(unitMarker)
        }
        // The listener is called once, after all three markers have moved.
        markerMoveListener?.onMarkerMoved(unitMarkerFrom)
        map!!.v(true)
    }

    override fun removeEventMarker(eventMarker: EventMarker) {
        if (eventMarker.data.startMarker is AndroidMarker)
            markerLayer?.u(eventMarker.data.startMarker as AndroidMarker)

        if (eventMarker.data.finishMarker != null && eventMarker.data.finishMarker is AndroidMarker)
            markerLayer?.u(eventMarker.data.finishMarker as AndroidMarker)

        if (eventMarker.data.routePoints != null) {
            // The three route overlays are cleared only when routePoints is set. The speeding
            // overlay is cleared along with them.
            routeOverlay.l()
            routeBgOverlay.l()
            speedingRouteOverlay.l()
        }

        map!!.v(true)
    }

    override fun addEventMarker(eventMarker: EventMarker) {
        val marker = eventMarker.data

        // startMarker must be an AndroidMarker, or the cast throws.
        markerLayer?.p(marker.startMarker as AndroidMarker)

        if (marker.finishMarker != null) {
            markerLayer?.p(marker.finishMarker as AndroidMarker)
        }
        if (marker.routePoints != null) {
            // The same points go to the 4 dp white layer at 4 and the 2 dp line at 5, so the route
            // shows with a white edge around it.
            routeOverlay.m(marker.routePoints as List<GeoPoint>)
            routeBgOverlay.m(marker.routePoints as List<GeoPoint>)
        }
        if (marker.speedingPoints != null) {
            speedingRouteOverlay.m(marker.speedingPoints as List<GeoPoint>)
        }

        map!!.v(true)
    }

    override fun createPointMarker(latitude: Double, longitude: Double): UnitMarker {
        val unitMarker = UnitMarker.create(latitude, longitude)
        unitMarker.marker = AndroidMarker(0, "", "", GeoPoint(unitMarker.latitude, unitMarker.longitude))
        return unitMarker
    }

    override fun setCameraPosition(mapCameraPosition: CameraPosition) {
        val mapPosition = getMapPosition()
        // Zoom is truncated to an Int: 14.7 becomes 14.
        mapPosition.h(-mapCameraPosition.bearing)
        mapPosition.j(mapCameraPosition.latitude, mapCameraPosition.longitude)
        mapPosition.l(mapCameraPosition.zoom.toInt())
        map!!.c().f(mapPosition)
        map!!.v(true)
    }

    override fun setOnMapReadyListener(mapReadyListener: FinishedListener?) {
        this.mapListener = mapReadyListener
    }

    override fun updateMyLocationMarker(myLocationMarker: UnitMarker, currentLocation: Location): UnitMarker {
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude

        if (myLocationMarker.marker != null && myLocationMarker.marker is AndroidMarker) {
            (myLocationMarker.marker as AndroidMarker).d = GeoPoint(
                currentLocation.latitude,
                currentLocation.longitude
            )
        }

        return myLocationMarker
    }

    override fun setOnPanListener(listener: ActionListener?) {
        this.panListener = listener
    }

    override fun setOnMarkerDragListener(listener: DataListener?) {
        this.markerDragListener = listener
    }

    override fun clearRenderLayer() {
        try {
            val layers = map!!.p()
            if (layers.size > 3) {
                layers[3].j()
                layers.removeAt(3)
            }
            layers.add(3, GeoFenceRemoteDataSource(map))
            map!!.b.b(Map.k, getMapPosition())
            map!!.v(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initMapLayer(
        mapLayer: TileLayerType,
        baseUrl: String,
        sessionId: String,
        userId: Long,
        reload: Boolean
    ) {
        // Earlier loads are cancelled so two runs cannot rebuild positions 1 and 2 at the same
        // time.
        cancelLoads()

        // The disk cache is opened off the main thread. The layers are then built on Main once it
        // completes.
        initMapJob = GlobalScope.async(Dispatchers.IO) {
            initTileCache(mapLayer)
        }
        loadMapJob = GlobalScope.launch(Dispatchers.Main) {
            // The tile cache has to be ready before the layers are built
            initMapJob?.await()
            try {
                val layers = map?.p()
                // This layer is built with findMaxZoom set, so it picks up the shared tileSource
                // once initTileCache has opened it.
                val newLayer = createTileLayer(mapLayer, baseUrl, sessionId, userId, true, false)

                map!!.e()

                if (layers!!.size > 2) {
                    // Removed layers are parked in removedOverlays instead of calling j() on them
                    // here; clearOverlays does that in onDestroyView. Position 2 goes first so
                    // position 1 keeps its index.
                    removedOverlays.add(map!!.p()[2])
                    map!!.p().removeAt(2)
                }

                if (layers.size > 1) {
                    removedOverlays.add(map!!.p()[1])
                    map!!.p().removeAt(1)
                }

                val emptyLayer = GeoFenceRemoteDataSource(map)
                // Only JALBERIX_MAPS gets a second, cached tile layer at 1, built with density 1.
                // Other types get a placeholder layer in that slot.
                val baseLayer: Layer = if (mapLayer == TileLayerType.JALBERIX_MAPS) {
                    createTileLayer(mapLayer, baseUrl, sessionId, userId, false, true)
                } else {
                    emptyLayer
                }

                map!!.p().add(1, baseLayer)
                map!!.p().add(2, newLayer)
                map!!.v(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun setOnPointSelectListener(listener: ZoomListener?) {
        this.pointSelectListener = listener
    }

    override fun updateUnitMarker(unitMarker: UnitMarker, bitmapDescriptor: Bitmap) {
        if (unitMarker.marker != null && unitMarker.marker is AndroidMarker) {
            val model = (unitMarker.marker as AndroidMarker)
            model.b(
                MarkerSymbol(
                    AndroidBitmap(bitmapDescriptor),
                    MarkerSymbol.HotspotPlace.CENTER,
                    false
                )
            )
            model.d(unitMarker.rotation)
            markerLayer?.p(model)
            // The labels are added only while their flags are on. The flags are read at each
            // update, so a change takes effect on the next update.
            if (unitMarker.nameMarker is AndroidMarker && showLabels) {
                markerLayer?.p(unitMarker.nameMarker as AndroidMarker)
            }
            if (unitMarker.driversMarker is AndroidMarker && showSecondaryLabels) {
                markerLayer?.p(unitMarker.driversMarker as AndroidMarker)
            }
            markerMoveListener?.onMarkerMoved(unitMarker)
            map!!.v(true)
        }
    }

    override fun removeUnitMarker(unitMarker: UnitMarker) {
        if (unitMarker.marker is AndroidMarker) {
            markerLayer?.u(unitMarker.marker as AndroidMarker)
        }
        if (unitMarker.nameMarker is AndroidMarker) {
            markerLayer?.u(unitMarker.nameMarker as AndroidMarker)
        }
        if (unitMarker.driversMarker is AndroidMarker) {
            markerLayer?.u(unitMarker.driversMarker as AndroidMarker)
        }
        // markerDragListener is notified whenever a unit marker is removed.
        markerDragListener?.onData(unitMarker)

        map!!.v(true)
    }

    override fun setShowSecondaryLabels(showSecondaryLabels: Boolean) {
        this.showSecondaryLabels = showSecondaryLabels
    }
}
