/*
 * Runs a VTM texture map inside a fragment and implements MapListener, so shared map screens can
 * place unit, event and route markers, swap tile layers and move the camera through one interface.
 * The map's layer list is the shared state: slot 0 is kept, slots 1 and 2 hold base tile layers or
 * placeholders, slot 3 the session render layer, 4 to 6 the route paths, 7 the tap overlay, and
 * one ItemizedLayer at the end holds the marker items. onCreateView reuses a view cached in the
 * activity's view-by-tag map or inflates a new one, and setupMap then binds the input and update
 * listeners and rebuilds the layers; onDestroyView puts the view back in that map and unbinds. The
 * listener setters only store callbacks, which gesture handlers, marker taps and camera reports
 * call later. showBaseLayer opens the disk tile cache on an IO coroutine and then replaces the
 * base layers on the main thread.
 */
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
import app.list.createOutlinedTextBitmap as createTextBitmap
import app.list.dpToPx
import app.list.dpToPxFloat
import app.list.getColorCompat
import app.list.toBitmap as getDrawableBitmap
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
import app.base.BaseFragment
import app.map.CameraPosition2 as CameraPosition
import app.navigation.EventMarker
import app.navigation.EventMarkerData
import app.map.GeoRect
import app.navigation.TrackMapEventMarker
import app.events.UnitEventType
import app.navigation.UnitMarker
import app.map.entities.EventMarker as MapEventMarker
import app.map.entities.TrackMapEventMarker as MapTrackMapEventMarker
import app.map.entities.UnitMarker as MapUnitMarker
import app.unit.history.getEventIcon as createEventIcon
import app.velrator.Trace
import layers.MapLayerType as TileLayerType
import org.oscim.layers.marker.MarkerItem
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
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.disklrucache.DiskLruCache
import org.oscim.android.canvas.AndroidBitmap
import org.oscim.android.canvas.AndroidGraphics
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
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.tile.bitmap.BitmapTileLayer
import org.oscim.layers.marker.MarkerSymbol
import org.oscim.map.Map
import org.oscim.renderer.MapRenderer
import org.oscim.theme.styles.LineStyle
import org.oscim.tiling.source.UrlTileSource
import org.oscim.tiling.source.LwHttp
import org.oscim.tiling.source.bitmap.BitmapTileSource
import java.io.File
import java.io.IOException

/**
 * Acts both as the fragment that owns the map view and as the MapListener; most overrides
 * dereference map with !!, so they require setupMap to have run first.
 */
class VtmMapController :
    BaseFragment(),
    MapListener {

    /**
     * Holds the disk cache and the tile cache shared by every instance, so a new controller reuses
     * a cache opened earlier. The static handlers take the controller as an argument.
     */
    companion object {
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes, the size limit passed to DiskLruCache.open.
         */
        private const val DISK_CACHE_SIZE = 100 * 1024 * 1024L

        /**
         * Opened once by initTileCache and reused after that; onDestroyView closes it and sets it
         * to null, so the next showBaseLayer opens it again.
         */
        private var diskCache: DiskLruCache? = null
        /**
         * Rebuilt by every initTileCache call under the current layer type's name; createTileLayer
         * attaches it only to layers built with findMaxZoom true.
         */
        private var tileSource: TileSource? = null

        /**
         * The refresh listener is called before the camera listener; bearing is always reported as
         * 0. The map view fires touch input with no event.
         */
        private fun onMapMoved(controller: VtmMapController, event: Event?, motionEvent: MotionEvent) {
            // Reads a fresh position from the viewport; neither event nor motionEvent is read, so
            // every input event reports the current camera.
            val mapPosition = controller.getMapPosition()
            val zoom = mapPosition.zoom.toFloat()
            controller.refreshListener?.onReady()
            controller.cameraListener?.onMove(
                mapPosition.latitude,
                mapPosition.longitude,
                zoom,
                0f
            )
        }

        /**
         * Receives every map event from updateListener; this handler is where a zoom change is
         * turned into a panListener call.
         */
        private fun onMapGesture(controller: VtmMapController, event: Event, position: MapPosition) {
            // Only the position event is handled; all other events are ignored.
            if (event == Map.POSITION_EVENT) {
                val mapPosition = controller.getMapPosition()
                val newZoom = mapPosition.zoom.toFloat()
                // lastZoom starts at -1, so the first position event counts as a zoom change. If
                // zoom moves from 14 to 15, onAction fires once and 15 is stored; a pan that stays
                // at 15 fires no action.
                if (controller.lastZoom != newZoom) {
                    controller.panListener?.onAction()
                    controller.lastZoom = newZoom
                }
                // The camera report goes out on every position event, whether or not the zoom
                // changed.
                controller.cameraListener?.onMove(
                    mapPosition.latitude,
                    mapPosition.longitude,
                    newZoom,
                    0f
                )
            }
        }

        /**
         * Called from setMarkerSelected's delayed branch. Only latitude and longitude of
         * map.mapPosition change, so the other fields keep their current values and the move
         * animates through applyViewport.
         */
        private fun animateTo(controller: VtmMapController, unitMarker: MapUnitMarker) {
            controller.map?.let { map ->
                map.mapPosition?.let { mapPosition ->
                    mapPosition.setPosition(unitMarker.latitude, unitMarker.longitude)
                    controller.applyViewport(mapPosition)
                }
            }
        }

        private fun onMapReady(controller: VtmMapController) {
            // Fires the callback stored by setMapOptions; with no listener nothing happens.
            // setupMap posts this 100 ms after it finishes.
            controller.getMapOptions()?.onFinished()
        }

        // Expands the X/Y/Z/G placeholders of the tile path; G is the inverted zoom level.
        private fun formatLabel(tileSource: UrlTileSource, tile: Tile): String {
            // Walks the tile path tokens. A one-character token X, Y, Z or G is replaced by the
            // converted tile value. Every other token, including other single characters, is
            // appended as it is.
            return buildString {
                for (item in tileSource.tilePath) {
                    if (item.length == 1) {
                        when (item[0]) {
                            'X' -> {
                                append(tileSource.tileXToUrlX(tile.tileX))
                                // continue skips the plain append at the end of the loop, so the
                                // placeholder letter itself is never written.
                                continue
                            }
                            'Y' -> {
                                append(tileSource.tileYToUrlY(tile.tileY))
                                continue
                            }
                            'Z' -> {
                                append(tileSource.tileZToUrlZ(tile.zoomLevel.toInt()))
                                continue
                            }
                            'G' -> {
                                // With a URL zoom of 12 this appends 17 - 12 = 5. Zoom 17 gives 0,
                                // and zooms above 17 give negative numbers.
                                append(17 - tileSource.tileZToUrlZ(tile.zoomLevel.toInt()))
                                continue
                            }
                        }
                    }
                    append(item)
                }
            }
        }
    }

    /**
     * The ready callback. setMapOptions sets it, getMapOptions returns it, and onMapReady invokes
     * it.
     */
    private var mapListener: FinishedListener? = null
    /**
     * Both click listeners receive the uid of a tapped marker item. setRouteListener sets
     * markerClickListener and setLocationListener sets secondaryClickListener.
     */
    var markerClickListener: ResultListener? = null
        private set
    var secondaryClickListener: ResultListener? = null
        private set
    /**
     * pointSelectListener is set by setOnMapClickListener and gets single taps. tapListener is set
     * by setMapLongClickListener and gets long presses. panListener is set by
     * setMapGestureListener and gets zoom changes from onMapGesture.
     */
    var pointSelectListener: ZoomListener? = null
        private set
    var panListener: ActionListener? = null
        private set
    var tapListener: TapListener? = null
        private set
    /**
     * cameraListener is set by setMapClickListener and always receives bearing 0. refreshListener
     * is set by setLayerOptions and fires on input before the camera report.
     */
    var cameraListener: MapMoveListener? = null
        private set
    var refreshListener: ReadyListener? = null
        private set
    /**
     * markerMoveListener is set by addMarkerListener and hears marker moves and bitmap changes.
     * markerDragListener is set by setCameraListener and hears removals from removeUnitMarker.
     */
    var markerMoveListener: MarkerListener? = null
        private set
    var markerDragListener: DataListener? = null
        private set
    /**
     * Read when markers are built or given a bitmap: showLabels decides whether setMarkerBitmap
     * adds the name label and where the drivers label sits; showSecondaryLabels decides whether
     * the drivers label is added.
     */
    private var showLabels: Boolean = false
    private var showSecondaryLabels: Boolean = false
    private var autoCenter = true

    /**
     * Created in setupMap and holds every marker item. Before that it is null, so the
     * markerLayer?. calls do nothing.
     */
    private var markerLayer: ItemizedLayer? = null
    /**
     * mapView comes from the layout in onCreateView; map is its delegate, taken in setupMap.
     */
    private var mapView: TextureMapView? = null
    private var map: TextureMapDelegate? = null

    /**
     * Assigned only in setupMap; addEventOverlay and removeEventOverlay throw
     * UninitializedPropertyAccessException if called before it.
     */
    private lateinit var routeOverlay: PathLayer
    private lateinit var speedingRouteOverlay: PathLayer
    private lateinit var routeBgOverlay: PathLayer

    private var lastZoom = -1f
    /**
     * true when onCreateView inflated a new view and false when it reused a cached one. setupMap
     * rebuilds base slots 1 and 2 only for a new view, so a reused view keeps the base layers from
     * the last showBaseLayer.
     */
    private var isNewView = true

    /**
     * Pixel heights covered at the top and bottom, set by setMapPadding. getVisibleRegion,
     * moveCameraToEvent and animateToRegion subtract them.
     */
    private var offsetTop = 0
    private var offsetBottom = 0

    /**
     * Base layers removed by showBaseLayer without being detached; clearOverlays detaches them all
     * together in onDestroyView.
     */
    val removedOverlays = mutableListOf<Layer>()
    /**
     * The tile cache load; loadMapJob awaits it before building layers, and cancelLoads cancels
     * both.
     */
    var initMapJob: Deferred<Unit>? = null
        private set
    private var loadMapJob: Job? = null
    /**
     * Kept as fields so onDestroyView can unbind the same instances that setupMap bound.
     */
    private val inputListener = Map.InputListener { event, motionEvent ->
        onMapMoved(this@VtmMapController, event, motionEvent)
    }
    private val updateListener = Map.UpdateListener { event, position ->
        onMapGesture(this@VtmMapController, event, position)
    }

    /**
     * Animates to the given position and requests a redraw; with no map nothing happens.
     */
    private fun applyViewport(mapPosition: MapPosition) {
        map?.let { map ->
            map.animator()?.animateTo(mapPosition)
            map.updateMap(true)
        }
    }

    /**
     * The jobs run in GlobalScope, so they are not tied to the fragment's lifecycle and this is
     * what stops them. Cancelling initMapJob while initTileCache is running does not interrupt
     * that call, because ensureActive only checks before it starts.
     */
    private fun cancelLoads() {
        if (initMapJob != null && initMapJob!!.isActive) {
            initMapJob?.cancel()
        }
        if (loadMapJob != null && loadMapJob!!.isActive) {
            loadMapJob?.cancel()
        }
    }

    /**
     * Calls onDetach on each layer showBaseLayer set aside, then empties the list so no layer is
     * detached twice.
     */
    private fun clearOverlays() {
        for (layer in removedOverlays) {
            layer.onDetach()
        }
        removedOverlays.clear()
    }

    /**
     * Uses event.from coordinates; the !! throws NullPointerException if from, its latitude or its
     * longitude is null. The result has only a start marker, so moveCameraToEvent centers it at
     * zoom 16.
     */
    private fun createSingleEventMarker(event: UnitEvent): EventMarker {
        var latitude: Double = event.from!!.latitude!!
        var longitude: Double = event.from!!.longitude!!
        // Theft and fueling events carry their own coordinates
        if ((UnitEventType.fromType(event.type) == UnitEventType.THEFT ||
                UnitEventType.fromType(event.type) == UnitEventType.FUELING) &&
            event.latDiff != null && event.lonDiff != null
        ) {
            // Both latDiff and lonDiff must be non-null; if either is missing, the from position
            // is kept.
            latitude = event.latDiff!!
            longitude = event.lonDiff!!
        }
        val marker = MarkerItem("", "", GeoPoint(latitude, longitude))
        // activity!! throws once the fragment is detached.
        val bitmap = createEventIcon(activity!!.applicationContext, event)
        // BOTTOM_CENTER puts the middle of the bitmap's lower edge on the event point.
        marker.setMarker(MarkerSymbol(AndroidBitmap(bitmap), MarkerSymbol.HotspotPlace.BOTTOM_CENTER, true))
        return EventMarker(EventMarkerData(marker))
    }

    /**
     * first() and last() throw NoSuchElementException on an empty track. The red dots are anchored
     * at relative 0, 0, the bitmap's top-left corner.
     */
    private fun createSpeedingMarker(event: UnitEvent, trackEvent: UnitEvent): EventMarker {
        val start = trackEvent.track.first()
        val end = trackEvent.track.last()
        val startPointMarker = MarkerItem("", "", GeoPoint(start.latitude, start.longitude))
        startPointMarker.setMarker(
            MarkerSymbol(
                AndroidBitmap(activity!!.applicationContext.getDrawableBitmap(R.drawable.red_dot)),
                0f,
                0f,
                true
            )
        )
        val endPointMarker = MarkerItem("", "", GeoPoint(end.latitude, end.longitude))
        endPointMarker.setMarker(
            MarkerSymbol(
                AndroidBitmap(activity!!.applicationContext.getDrawableBitmap(R.drawable.red_dot)),
                0f,
                0f,
                true
            )
        )
        val points = ArrayList<GeoPoint>()
        for (position in trackEvent.track) {
            points.add(GeoPoint(position.latitude, position.longitude))
        }
        // The track goes in as the fourth argument, with null as the third, whereas
        // createTripMarker passes it third. addEventOverlay draws routePoints on the plain route
        // overlays and speedingPoints on the speeding overlay.
        return EventMarker(EventMarkerData(startPointMarker, endPointMarker, null, points))
    }

    /**
     * Builds start and finish icons at the ends of the event's track and carries the whole track
     * as route points. An empty track makes first() throw.
     */
    private fun createTripMarker(event: UnitEvent): EventMarker {
        val start = event.track.first()
        val end = event.track.last()
        val startPointMarker = MarkerItem("", "", GeoPoint(start.latitude, start.longitude))
        // Anchor 0.5, 0.9 centers the icon horizontally with its hotspot near the bottom edge.
        startPointMarker.setMarker(
            MarkerSymbol(
                AndroidBitmap(activity!!.applicationContext.getDrawableBitmap(R.drawable.ic_route_start)),
                0.5f,
                0.9f,
                true
            )
        )
        val endPointMarker = MarkerItem("", "", GeoPoint(end.latitude, end.longitude))
        endPointMarker.setMarker(
            MarkerSymbol(
                AndroidBitmap(activity!!.applicationContext.getDrawableBitmap(R.drawable.ic_route_finish)),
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
     * Returns a new MapPosition each call, so callers may change it freely. With no map the object
     * keeps the values it was constructed with.
     */
    private fun getMapPosition(): MapPosition {
        val mapPosition = MapPosition()
        map?.viewport()?.getMapPosition(mapPosition)
        return mapPosition
    }

    /**
     * cached chooses the density written into the tile path; findMaxZoom decides whether the
     * shared cache is attached. map!! requires setupMap to have run.
     */
    private fun createTileLayer(
        tileLayerType: TileLayerType,
        baseUrl: String,
        sessionId: String,
        userId: Long,
        findMaxZoom: Boolean,
        cached: Boolean
    ): BitmapTileLayer {
        // On a screen with density 3.0 the tile path is built with 3.0, while a layer built with
        // cached true always gets 1.0.
        val density = if (cached) 1f else resources!!.displayMetrics.density
        val url = TileUrlProvider(tileLayerType).getTileBaseUrl(baseUrl)
        val tileSource = BitmapTileSource.builder()
            .url(url)
            .name(tileLayerType.name + "_" + sessionId)
            .tilePath(TileUrlProvider(tileLayerType).getTilePath(sessionId, density, userId))
            .httpFactory(LwHttp.LwHttpFactory())
            .build()
        // Replaces the source's URL formatting, so the tile path placeholders are expanded by
        // formatLabel.
        tileSource.setUrlFormatter { source, tile -> formatLabel(source, tile) }
        // Qualified with the class name to reach the companion's cache, because the local
        // tileSource above hides it.
        val tileCache = VtmMapController.tileSource
        if (tileCache != null && findMaxZoom) tileSource.setCache(tileCache)
        return BitmapTileLayer(map!!, tileSource)
    }

    /**
     * Runs on the IO dispatcher inside showBaseLayer's synchronized block. The disk cache is
     * opened only if it is not open yet; the TileSource wrapper is rebuilt on every call.
     */
    private fun initTileCache(tileLayerType: TileLayerType) {
        try {
            if (diskCache == null) diskCache = openTileCache(activity!!.applicationContext)
            if (diskCache != null) {
                tileSource = TileSource(tileLayerType.name, diskCache!!)
            }
        } catch (e: Exception) {
            // The tile cache is optional; tiles are loaded without it
        }
    }

    /**
     * Requires mapView to be set, which onCreateView does before calling this; it runs for both
     * new and reused views.
     */
    private fun setupMap(view: View) {
        MapRenderer.setBackgroundColor(
            activity!!.getColorCompat(R.color.background_app)
        )
        map = mapView!!.getMapDelegate()

        // Binds the input and update listeners on every call; onDestroyView unbinds them.
        map!!.input.bind(inputListener)
        map!!.events.bind(updateListener)

        // Only a newly inflated view has its map cleared and slots 1 and 2 replaced. Failures are
        // printed and the rest of the setup goes on.
        if (isNewView) {
            try {
                map?.clearMap()

                // Replace the default layers at 1 and 2 with placeholders
                if (map!!.layers().size > 2) {
                    // Index 2 is removed before index 1 so that removing 1 does not shift the
                    // layer meant for slot 2.
                    map!!.layers()[2].onDetach()
                    map!!.layers().removeAt(2)
                }
                if (map!!.layers().size > 1) {
                    map!!.layers()[1].onDetach()
                    map!!.layers().removeAt(1)
                }

                val layer = GeoFenceRemoteDataSource(map)
                val layer2 = GeoFenceRemoteDataSource(map)

                map!!.layers().add(1, layer2)
                map!!.layers().add(2, layer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Drops every layer from index 3 on, so a reused view loses its previous overlays and
        // marker layer before they are added again. With fewer than three layers, subList throws
        // and this is not caught.
        map!!.layers().subList(3, map!!.layers().size).clear()

        // Default symbol for items with no symbol of their own, centered on the point.
        val symbol = MarkerSymbol(
            AndroidGraphics.drawableToBitmap(
                resources,
                R.drawable.active_map_pin
            ),
            MarkerSymbol.HotspotPlace.CENTER, true
        )
        // A long press on a marker is consumed and does nothing. A single tap sends the item's uid
        // to both click listeners and returns true, so the tap is not passed on. The casts rely on
        // every item in this layer being a MarkerItem.
        markerLayer = ItemizedLayer(map, ArrayList(), symbol, object : ItemizedLayer.OnItemGestureListener<MarkerInterface> {
            override fun onItemLongPress(index: Int, item: MarkerInterface?): Boolean {
                return true
            }

            override fun onItemSingleTapUp(index: Int, item: MarkerInterface?): Boolean {
                markerClickListener?.onResult((item as MarkerItem).uid)
                secondaryClickListener?.onResult((item as MarkerItem).uid)
                return true
            }
        })

        // Widths are converted from dp. The 4 dp white background line sits under the 2 dp route
        // line, leaving 1 dp of white on each side.
        val line = LineStyle(
            ContextCompat.getColor(activity!!.applicationContext, R.color.event_track),
            dpToPx(2f).toFloat(), Paint.Cap.ROUND
        )
        val bgLine = LineStyle(
            ContextCompat.getColor(activity!!.applicationContext, R.color.white),
            dpToPx(4f).toFloat(), Paint.Cap.ROUND
        )
        val speedingLine = LineStyle(
            ContextCompat.getColor(activity!!.applicationContext, R.color.background_critical),
            dpToPx(2f).toFloat(), Paint.Cap.ROUND
        )

        // Each PathLayer starts with no points; addEventOverlay fills them and removeEventOverlay
        // clears them.
        routeOverlay = PathLayer(map, line)
        speedingRouteOverlay = PathLayer(map, speedingLine)
        routeBgOverlay = PathLayer(map, bgLine)

        // Map taps come here only when no marker took them. fromScreenPoint returns null when
        // there is no map, and then no listener is called.
        val eventsOverlay = object : MapEventsLayer(map!!) {
            override fun onLongPress(e: MotionEvent) {
                // Long press passes the event on to super; tap does not. As on the other maps, a
                // long press goes to the tap listener and a tap to the point listener.
                val point = fromScreenPoint(e.x, e.y)
                if (point != null) {
                    tapListener?.onTap(point.latitude, point.longitude, getZoom().toInt())
                }
                super.onLongPress(e)
            }

            override fun onTap(e: MotionEvent) {
                val point = fromScreenPoint(e.x, e.y)
                if (point != null) {
                    pointSelectListener?.onZoom(point.latitude, point.longitude, getZoom().toInt())
                }
            }
        }
        // The layer order is fixed: 3 is the render slot that setRenderLayer, updateRenderLayer
        // and clearRenderLayer replace, 4 to 6 are the route overlays, 7 is the tap overlay, and
        // markerLayer goes last (the map hands a tap to its last layer first, and the overlay
        // gets the taps no marker took). animateCamera inserts traces at 7, so they land under the markers.
        map!!.layers().also {
            // An empty PathLayer holds the render slot until addSessionLayer, redrawSessionLayer
            // or clearSessionLayer replaces index 3.
            it.add(3, PathLayer(map, line))
            it.add(4, routeBgOverlay)
            it.add(5, routeOverlay)
            it.add(6, speedingRouteOverlay)
            it.add(7, eventsOverlay)
            it.add(markerLayer)
        }

        // Builds the layer's internal item list from the empty list it was created with.
        markerLayer?.populate()

        // Posted to the view's message queue so the ready callback runs 100 ms later, after
        // onCreateView has returned the view.
        view.postDelayed({ onMapReady(this@VtmMapController) }, 100L)
        map!!.updateMap(true)
    }

    /**
     * Opens the vtiles folder under the external cache directory with app version 1, one value per
     * entry and a 100 MB limit. Any failure is logged and null is returned, and initTileCache then
     * skips the cache.
     */
    private fun openTileCache(context: Context): DiskLruCache? {
        try {
            return DiskLruCache.open(File(context.externalCacheDir, "vtiles"), 1, 1, DISK_CACHE_SIZE)
        } catch (e: Exception) {
        }
        Log.e("TAG", "Couldn't open disk cache.")
        return null
    }

    /**
     * The item's uid is the event start time in milliseconds, or 0 when from is missing. The item
     * is not added to the marker layer here.
     */
    override fun addUnitMarker(unitEvent: UnitEvent): TrackMapEventMarker {
        val model = TrackMapEventMarker.fromEvent(unitEvent)
        model.marker = MarkerItem(
            model.event.from?.timeMs ?: 0L,
            "",
            "",
            GeoPoint(model.latitude, model.longitude)
        )
        return model
    }

    /**
     * The unchecked cast throws ClassCastException for markers of other types. There is no redraw,
     * so the removal appears on the next update.
     */
    override fun removeMarker(trackMapEventMarker: MapTrackMapEventMarker) {
        trackMapEventMarker as TrackMapEventMarker
        if (trackMapEventMarker.marker is MarkerItem) {
            markerLayer?.removeItem(trackMapEventMarker.marker as MarkerItem)
        }
    }

    /**
     * Only top and bottom are used. With a map height of 1000 px, top 100 and bottom 300, the view
     * center is set to 0.1 - 0.3 = -0.2. The position is then applied again and UPDATE_EVENT
     * fired, so layers and cameraListener see the shifted center.
     */
    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, animated: Boolean) {
        val centerY = (bottom.toFloat() / map!!.height)
        val centerX = (top.toFloat() / map!!.height)
        this.offsetTop = top
        this.offsetBottom = bottom
        map?.viewport()?.setMapViewCenter(0f, (centerX - centerY))
        map!!.setMapPosition(getMapPosition())
        map!!.events.fire(Map.UPDATE_EVENT, getMapPosition())
        map!!.updateMap(true)
        val mapPosition = getMapPosition()
        val zoom = mapPosition.zoom.toFloat()
        cameraListener?.onMove(
            mapPosition.latitude,
            mapPosition.longitude,
            zoom,
            0f
        )
    }

    /**
     * A marker without a finish is centered at zoom 16. Otherwise the box covers start, finish and
     * either routePoints or, if those are null, speedingPoints. It is fitted into the view less 50
     * dp on each side and the two offsets. On a 1080 x 1920 px view at density 3 with no offsets,
     * the box must fit 780 x 1620 px.
     */
    override fun moveCameraToEvent(eventMarker: MapEventMarker) {
        eventMarker as EventMarker
        val map = map ?: return
        val mapView = mapView ?: return
        val start = eventMarker.data.startMarker as? MarkerItem ?: return

        val mapPosition = MapPosition()
        if (eventMarker.data.finishMarker == null) {
            mapPosition.setPosition(start.geoPoint.latitude, start.geoPoint.longitude)
            mapPosition.setZoomLevel(16)
        } else {
            val finish = eventMarker.data.finishMarker as? MarkerItem ?: return
            val points = mutableListOf<GeoPoint>()
            points.add(start.geoPoint)
            points.add(finish.geoPoint)
            if (eventMarker.data.routePoints != null) {
                points.addAll(eventMarker.data.routePoints as List<GeoPoint>)
            } else if (eventMarker.data.speedingPoints != null) {
                points.addAll(eventMarker.data.speedingPoints as List<GeoPoint>)
            }
            mapPosition.setByBoundingBox(
                BoundingBox(points),
                mapView.width - (dpToPx(50f) * 2),
                mapView.height - (dpToPx(50f) * 2) - (offsetTop + offsetBottom)
            )
        }

        map.animator().animateTo(mapPosition)
        map.updateMap(true)
    }

    override fun setLayerOptions(listener: ReadyListener?) {
        this.refreshListener = listener
    }

    /**
     * The marker uses uid -1 and is added to the marker layer and drawn at once, unlike the create
     * methods that only build items.
     */
    override fun createLocationMarker(currentLocation: Location, myLocationBitmap: Bitmap): UnitMarker {
        val myLocation =
            UnitMarker(-1L, currentLocation.latitude, currentLocation.longitude, "", "")
        val model = MarkerItem(-1, "", "", GeoPoint(myLocation.latitude, myLocation.longitude))
        model.setMarker(MarkerSymbol(AndroidBitmap(myLocationBitmap), MarkerSymbol.HotspotPlace.CENTER, true))
        myLocation.marker = model

        markerLayer?.addItem(myLocation.marker as MarkerItem)
        map!!.updateMap(true)
        return myLocation
    }

    /**
     * Move, zoom and rotation gestures are switched together, along with the map view's
     * clickability.
     */
    override fun setGesturesEnabled(isEnabled: Boolean) {
        map?.eventLayer?.enableMove(isEnabled)
        map?.eventLayer?.enableZoom(isEnabled)
        map?.eventLayer?.enableRotation(isEnabled)
        mapView?.isClickable = isEnabled
    }

    /**
     * For a single point only one start/stop icon is drawn at startPoint, centered on it, and
     * endPoint is ignored. The created items are not returned, so the caller has no handle to
     * remove them one by one.
     */
    override fun addRouteEndMarkers(
        startPoint: app.map.GeoPoint,
        endPoint: app.map.GeoPoint,
        singlePoint: Boolean
    ) {
        if (singlePoint) {
            val startPointMarker = MarkerItem(
                "",
                "",
                GeoPoint(startPoint.latitude, startPoint.longitude)
            )
            startPointMarker.setMarker(
                MarkerSymbol(
                    AndroidBitmap(
                        activity!!.applicationContext.getDrawableBitmap(R.drawable.ic_track_start_stop)
                    ),
                    0.5f,
                    0.5f,
                    true
                )
            )
            markerLayer?.addItem(startPointMarker)
            map!!.updateMap(true)
        } else {
            val startPointMarker =
                MarkerItem("", "", GeoPoint(startPoint.latitude, startPoint.longitude))
            startPointMarker.setMarker(
                MarkerSymbol(
                    AndroidBitmap(activity!!.applicationContext.getDrawableBitmap(R.drawable.ic_route_start)),
                    0.5f,
                    0.9f,
                    true
                )
            )

            val endPointMarker =
                MarkerItem("", "", GeoPoint(endPoint.latitude, endPoint.longitude))
            endPointMarker.setMarker(
                MarkerSymbol(
                    AndroidBitmap(activity!!.applicationContext.getDrawableBitmap(R.drawable.ic_route_finish)),
                    0.5f,
                    0.9f,
                    true
                )
            )

            markerLayer?.addItem(startPointMarker)
            markerLayer?.addItem(endPointMarker)
            map!!.updateMap(true)
        }
    }

    /**
     * VTM scale is 2 to the power of the zoom, so maxZoom 18 gives a maximum scale of 2^19 - 1 =
     * 524287. That allows zooms up to just below 19, while setMinZoomLevel takes the minimum
     * directly.
     */
    override fun setZoomLimits(minZoom: Int, maxZoom: Int) {
        map!!.viewport().setMinZoomLevel(minZoom)
        map!!.viewport().setMaxScale(((1 shl (maxZoom + 1)) - 1).toDouble())
    }

    /**
     * Replaces slot 3 with a render tile layer at screen density, without the cache and with user
     * id 0. If the list has fewer than three layers, add(3, …) throws and the error is only
     * printed.
     */
    override fun redrawSessionLayer(baseUrl: String, sid: String) {
        try {
            val newLayer = createTileLayer(
                TileLayerType.JALBERIX_RENDER,
                baseUrl, sid, 0L, false, false
            )

            val layers = map!!.layers()
            if (layers.size > 3) {
                layers[3].onDetach()
                layers.removeAt(3)
            }
            layers.add(3, newLayer)
            map!!.events.fire(Map.UPDATE_EVENT, getMapPosition())
            map!!.updateMap(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes exactly the layers drawTrace stored in the tag; they are not detached and the tag
     * keeps its value.
     */
    override fun removeTrace(trace: Trace) {
        val timeline = trace.tag as? TimelinePresenter
        timeline?.layers?.forEach { item ->
            map?.layers()?.remove(item)
        }

        map?.updateMap(true)
    }

    override fun getZoom(): Float {
        return getMapPosition().zoom.toFloat()
    }

    /**
     * With zoomIn the map animates at once to zoom 16 centered on the marker. Otherwise it
     * re-centers 600 ms later and keeps the zoom. The no-argument Handler uses the calling
     * thread's Looper, so it must be called from a thread that has one.
     */
    override fun setMarkerSelected(unitMarker: MapUnitMarker, zoomIn: Boolean) {
        if (zoomIn) {
            map?.let { map ->
                map.mapPosition?.let { mapPosition ->
                    mapPosition.setPosition(unitMarker.latitude, unitMarker.longitude)
                    mapPosition.setZoomLevel(16)
                    applyViewport(mapPosition)
                }
            }
        } else {
            Handler().postDelayed({
                animateTo(this@VtmMapController, unitMarker)
            }, 600L)
        }
    }

    /**
     * Builds up to three items that share unit.id as uid: the icon item with no symbol yet, which
     * setMarkerBitmap supplies, a name label, and a drivers label when drivers exist. None is
     * added to the layer here.
     */
    override fun createClusterMarker(unit: UnitModel, selected: Boolean): UnitMarker {
        val model = UnitMarker.fromUnit(unit)
        model.marker = MarkerItem(
            unit.id, "", "", GeoPoint(model.latitude, model.longitude)
        )
        val unitText = MarkerItem(
            unit.id,
            model.name,
            "",
            GeoPoint(model.latitude, model.longitude)
        )
        // The label hotspot lies 1.8 label heights off the bitmap's top edge, so the text is drawn
        // away from the unit's point instead of over it.
        unitText.setMarker(
            MarkerSymbol(
                AndroidBitmap(
                    createTextBitmap(
                        model.name,
                        activity!!.resources.displayMetrics.density,
                        activity!!.getColorCompat(R.color.colorPrimary)
                    )
                ),
                0.5f,
                -1.8f,
                true
            )
        )
        model.nameMarker = unitText
        model.drivers?.takeIf { it.isNotEmpty() }?.let { drivers ->
            val driversMarker = MarkerItem(
                unit.id,
                "",
                "",
                GeoPoint(model.latitude, model.longitude)
            )

            // One driver shows the driver's name; three drivers show "3" followed by the
            // map_drivers string.
            val textLabel = if (drivers.size == 1) {
                drivers.first()
            } else {
                "${drivers.size} ${activity?.getString(R.string.map_drivers)}"
            }
            // When names are shown the drivers label is offset by 2.8 instead of 1.8 label
            // heights, so it does not overlap the name label.
            driversMarker.setMarker(
                MarkerSymbol(
                    AndroidBitmap(
                        createTextBitmap(
                            textLabel,
                            activity!!.resources.displayMetrics.density,
                            activity!!.getColorCompat(R.color.colorPrimary)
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

    /**
     * Trip and total events become start and finish markers with a route, speeding events get the
     * same event as both arguments, and every other type gets a single icon.
     */
    override fun createUnitOverlay(event: UnitEvent): EventMarker {
        if (UnitEventType.fromType(event.type) == UnitEventType.TRIP ||
            UnitEventType.fromType(event.type) == UnitEventType.TOTAL
        ) {
            return createTripMarker(event)
        } else if (UnitEventType.fromType(event.type) == UnitEventType.SPEEDING) {
            return createSpeedingMarker(event, event)
        }
        return createSingleEventMarker(event)
    }

    /**
     * Converts through the viewport and truncates the float screen coordinates to whole pixels.
     */
    override fun toScreenPoint(latitude: Double, longitude: Double): android.graphics.Point {
        val point = org.oscim.core.Point()
        map!!.viewport().toScreenPoint(GeoPoint(latitude, longitude), point)
        return android.graphics.Point(point.x.toInt(), point.y.toInt())
    }

    /**
     * Nothing is drawn with no sections or below zoom 13, and the tag is then left unchanged. Each
     * section becomes a 4 dp shadow and a 2 dp line in the section's colors.
     */
    override fun drawTrace(trace: Trace, eventColor: Int, alphaColor: Int) {
        if (trace.sections.isEmpty() || getZoom() < 13f) return
        var i = 0
        val timeline = mutableListOf<PathLayer>()
        // Sections follow the map's value order. Section 0 gets alpha 255, section 3 gets 255 - 51
        // = 204, and from section 15 on the value reaches 0 and stays there.
        trace.sections.values.forEach { data ->
            val path = data.map {
                GeoPoint(it.latitude, it.longitude)
            }
            // Each following segment is drawn more transparent
            val alpha = (255 - (i * 17)).coerceAtLeast(0)

            val shadow = PathLayer(
                map,
                LineStyle(
                    ColorUtils.setAlphaComponent(alphaColor, alpha), dpToPxFloat(4f),
                    Paint.Cap.BUTT
                )
            )
            shadow.setPoints(path)

            val line = PathLayer(
                map,
                LineStyle(
                    ColorUtils.setAlphaComponent(eventColor, alpha), dpToPxFloat(2f),
                    Paint.Cap.BUTT
                )
            )
            line.setPoints(path)
            i++
            timeline.add(line)
            timeline.add(shadow)

            // Both layers go in at index 7: the line first, then the shadow, which pushes the line
            // to 8 so the shadow lies under it. Later sections are inserted below earlier ones,
            // and all stay under the tap overlay and the markers.
            map?.layers()?.let { layers ->
                layers.add(7, line)
                layers.add(7, shadow)
            }
        }
        map?.updateMap(true)

        // The layers are kept in tag so removeTrace can find them. Any other tag type
        // makes removal do nothing.
        trace.tag = TimelinePresenter(timeline)
    }

    /**
     * Forwards the resume to the map view so it restarts rendering.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        mapView?.onResume()
    }

    /**
     * With no markers, no map or no view the call does nothing.
     */
    override fun moveCameraToMarkers(unitMarkers: List<MapUnitMarker>) {
        if (unitMarkers.isEmpty() || map == null || mapView == null) return

        val geoPoints = unitMarkers.map { unitMarker ->
            GeoPoint(unitMarker.latitude, unitMarker.longitude)
        }

        // Exactly one marker here: the map jumps to zoom 16 on it without animation.
        if (unitMarkers.size < 2) {
            map!!.setMapPosition(geoPoints.first().latitude, geoPoints.first().longitude, 16.0)
            mapView!!.setPadding(dpToPx(50f), dpToPx(50f), dpToPx(50f), dpToPx(50f))
            map!!.updateMap(true)
            return
        }

        // The box is fitted into the view less 50 dp in total per axis, while the view padding is
        // 50 dp per side. Zoom is capped at 16 and the move animates over 1000 ms.
        val box = BoundingBox(geoPoints)
        mapView!!.setPadding(dpToPx(50f), dpToPx(50f), dpToPx(50f), dpToPx(50f))
        val mapPosition = MapPosition()
        mapPosition.setByBoundingBox(
            box,
            mapView!!.width - dpToPx(50f),
            mapView!!.height - dpToPx(50f)
        )
        if (mapPosition.zoomLevel > 16) {
            mapPosition.setZoomLevel(16)
        }

        map!!.animator().animateTo(1000L, mapPosition)
        map!!.updateMap(true)
    }

    override fun setRouteListener(listener: ResultListener?) {
        this.markerClickListener = listener
    }

    /**
     * The item has uid 0 and is not added to the marker layer.
     */
    override fun createMarker(latitude: Double, longitude: Double): TrackMapEventMarker {
        val model = TrackMapEventMarker.create(latitude, longitude)
        model.marker = MarkerItem(0, "", "", GeoPoint(model.latitude, model.longitude))
        return model
    }

    override fun clearMap() { }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        mapView?.onPause()
    }

    /**
     * Behaves like redrawSessionLayer: slot 3 is replaced by a render tile layer at screen density
     * with no cache.
     */
    override fun addSessionLayer(baseUrl: String, sessionId: String) {
        try {
            val layers = map!!.layers()
            val newLayer = createTileLayer(
                TileLayerType.JALBERIX_RENDER, baseUrl, sessionId, 0L, false, false
            )
            if (layers.size > 3) {
                layers[3].onDetach()
                layers.removeAt(3)
            }
            layers.add(3, newLayer)
            map!!.events.fire(Map.UPDATE_EVENT, getMapPosition())
            map!!.updateMap(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setLocationListener(listener: ResultListener?) {
        this.secondaryClickListener = listener
    }

    /**
     * Stores the view under the layout key so a later onCreateView can reuse it rather than
     * inflate a new map.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val arr = (this.activity as MainActivity).getViewsByTag()
        arr["R.layout.controller_vtm_map"] = mutableSetOf<View>(view)
    }

    /**
     * Animates to zoom 16 centered on the marker's item; markers whose item is not a MarkerItem
     * are ignored.
     */
    override fun highlightMarker(eventMarker: MapTrackMapEventMarker) {
        eventMarker as TrackMapEventMarker
        if (eventMarker.marker is MarkerItem) {
            val start = eventMarker.marker as MarkerItem
            val mapPosition = MapPosition()
            mapPosition.setPosition(start.geoPoint.latitude, start.geoPoint.longitude)
            mapPosition.setZoomLevel(16)
            map?.animator()?.animateTo(mapPosition)
            map?.updateMap(true)
        }
    }

    /**
     * Affects only markers built or given a bitmap after this call; items already on the map stay
     * as they are.
     */
    override fun setUnitLabelsVisible(showLabels: Boolean) {
        this.showLabels = showLabels
    }

    /**
     * Stops any pending base-layer load so it cannot swap layers after tracking is cleared.
     */
    override fun onTrackingCleared() {
        cancelLoads()
    }

    /**
     * The bearing is applied as given, while setCameraPosition and getCameraPosition negate it.
     */
    override fun setBearing(bearing: Float) {
        val mapPosition = getMapPosition()
        mapPosition.setBearing(bearing)
        map!!.animator().animateTo(mapPosition)
        map!!.updateMap(true)
    }

    /**
     * Resets isNewView on every call; the reuse branch clears it so setupMap keeps the existing
     * base layers.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        isNewView = true
        val arr = (this.activity as MainActivity).getViewsByTag()
        // The cached view may still belong to an old parent, which must release it before it can
        // be returned here.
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
            isNewView = false
        }
        mapView = view.findViewById(R.id.mapView)
        setupMap(view)
        return view
    }

    /**
     * The local name map hides the field, so this.map is used to reach the map delegate below.
     */
    override fun onDestroyView(view: View) {
        val map = (this.activity as MainActivity).getViewsByTag()
        // Caches the view for reuse by the next onCreateView, then clears six of the listeners.
        map["R.layout.controller_vtm_map"] = mutableSetOf<View>(view)
        setMapOptions(null)
        setRouteListener(null)
        setLocationListener(null)
        setOnMapClickListener(null)
        setMapLongClickListener(null)
        setMapGestureListener(null)
        this.map?.input?.unbind(inputListener)
        this.map?.events?.unbind(updateListener)
        cancelLoads()
        // If close throws, the error is printed and diskCache stays set.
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

    /**
     * The unchecked cast throws for other marker types. The item gets a non-billboard symbol with
     * the marker's rotation and is removed and added again so the layer picks up the new symbol.
     */
    override fun setMarkerIcon(unitMarker: MapTrackMapEventMarker, bitmapDescriptor: Bitmap) {
        unitMarker as TrackMapEventMarker
        if (unitMarker.marker != null && unitMarker.marker is MarkerItem) {
            val model = (unitMarker.marker as MarkerItem)
            model.setMarker(
                MarkerSymbol(
                    AndroidBitmap(bitmapDescriptor),
                    MarkerSymbol.HotspotPlace.CENTER,
                    false
                )
            )
            model.setRotation(unitMarker.rotation)
            markerLayer?.removeItem(model)
            markerLayer?.addItem(model)
            map!!.updateMap(true)
        }
    }

    /**
     * The bearing is negated on the way out, and zoom is read again through getZoom.
     */
    override fun getCameraPosition(): CameraPosition {
        val mapPosition = getMapPosition()
        val model = CameraPosition()
        model.bearing = -mapPosition.bearing
        model.latitude = mapPosition.latitude
        model.longitude = mapPosition.longitude
        model.zoom = getZoom()

        return model
    }

    override fun getVisibleRegion(): GeoRect {
        // The box is converted with map2mercator before its edges are read as latitude and
        // longitude.
        val mapViewport = map!!.viewport().getBBox(null, 0)
        mapViewport.map2mercator()

        // Shrink the region by the parts covered by the top and bottom offsets
        val topShift = mapViewport.height * (offsetTop.toFloat() / mapView!!.height)
        // With a view 1000 px high, offsetTop 100, offsetBottom 200 and a box 10 degrees tall, the
        // top edge drops by 1 degree and the bottom edge rises by 2.
        val bottomShift = mapViewport.height * (offsetBottom.toFloat() / mapView!!.height)
        mapViewport.ymin += bottomShift
        mapViewport.ymax -= topShift

        // Built from the (ymin, xmin) and (ymax, xmax) corners as latitude and longitude pairs.
        return GeoRect(
            app.map.GeoPoint(mapViewport.ymin, mapViewport.xmin),
            app.map.GeoPoint(mapViewport.ymax, mapViewport.xmax)
        )
    }

    override fun getMapOptions(): FinishedListener? = mapListener

    /**
     * Returns null when there is no map or the viewport gives no point.
     */
    override fun fromScreenPoint(x: Float, y: Float): app.map.GeoPoint? {
        val point = map
            ?.viewport()
            ?.fromScreenPoint(x, y)
        point?.let {
            return app.map.GeoPoint(it.latitude, it.longitude)
        }
        return null
    }

    override fun setMapClickListener(listener: MapMoveListener?) {
        this.cameraListener = listener
    }

    override fun addMarkerListener(listener: MarkerListener?) {
        this.markerMoveListener = listener
    }

    override fun setMapLongClickListener(listener: TapListener?) {
        this.tapListener = listener
    }

    /**
     * The region is fitted into the view less twice the padding and both offsets; with padding 40
     * the width left is the view width minus 80. Zoom is capped at 16. Unlike the other camera
     * moves, no updateMap follows.
     */
    override fun animateToRegion(geoRect: GeoRect, padding: Int) {
        val map = map ?: return
        val mapView = mapView ?: return

        val box = BoundingBox(
            listOf(
                GeoPoint(geoRect.northEast.latitude, geoRect.northEast.longitude),
                GeoPoint(geoRect.southWest.latitude, geoRect.southWest.longitude)
            )
        )
        val mapPosition = MapPosition()
        mapPosition.setByBoundingBox(
            box,
            mapView.width - (padding * 2),
            mapView.height - (offsetTop + offsetBottom) - (padding * 2)
        )
        if (mapPosition.zoomLevel > 16) {
            mapPosition.setZoomLevel(16)
        }
        map.animator().animateTo(mapPosition)
    }

    /**
     * Changes map.mapPosition in place and keeps its zoom unless zoomIn sets it to 16.
     */
    override fun setMarkerVisible(unitMarker: MapUnitMarker, zoomIn: Boolean) {
        val map = map ?: return
        val mapPosition = map.mapPosition
        mapPosition.setPosition(unitMarker.latitude, unitMarker.longitude)
        if (zoomIn) mapPosition.setZoomLevel(16)
        applyViewport(mapPosition)
    }

    /**
     * Each item present is removed, given the new point and added again, then the move listener is
     * told and the map is redrawn. The pair holds latitude first, then longitude.
     */
    override fun setMarkerPosition(unitMarkerFrom: MapUnitMarker, position: Pair<Double, Double>) {
        unitMarkerFrom as UnitMarker
        if (unitMarkerFrom.marker is MarkerItem) {
            val unitMarker = (unitMarkerFrom.marker as MarkerItem)
            markerLayer?.removeItem(unitMarker)
            unitMarker.geoPoint = GeoPoint(position.first, position.second)
            markerLayer?.addItem(unitMarker)
        }
        if (unitMarkerFrom.nameMarker is MarkerItem) {
            val unitMarker = (unitMarkerFrom.nameMarker as MarkerItem)
            markerLayer?.removeItem(unitMarker)
            unitMarker.geoPoint = GeoPoint(position.first, position.second)
            markerLayer?.addItem(unitMarker)
        }
        if (unitMarkerFrom.driversMarker is MarkerItem) {
            val unitMarker = unitMarkerFrom.driversMarker as MarkerItem
            markerLayer?.removeItem(unitMarker)
            unitMarker.geoPoint = GeoPoint(position.first, position.second)
            markerLayer?.addItem(unitMarker)
        }
        markerMoveListener?.onMarkerEvent(unitMarkerFrom)
        map!!.updateMap(true)
    }

    /**
     * The marker items are removed one by one, but the path overlays are shared, so clearing them
     * removes whatever route is currently drawn.
     */
    override fun removeEventOverlay(eventMarker: MapEventMarker) {
        eventMarker as EventMarker
        if (eventMarker.data.startMarker is MarkerItem)
            markerLayer?.removeItem(eventMarker.data.startMarker as MarkerItem)

        if (eventMarker.data.finishMarker != null && eventMarker.data.finishMarker is MarkerItem)
            markerLayer?.removeItem(eventMarker.data.finishMarker as MarkerItem)

        if (eventMarker.data.routePoints != null) {
            // The three route overlays are cleared when routePoints is set. The speeding
            // overlay is also cleared when speedingPoints is set.
            routeOverlay.clearPath()
            routeBgOverlay.clearPath()
            speedingRouteOverlay.clearPath()
        }
        if (eventMarker.data.speedingPoints != null) {
            speedingRouteOverlay.clearPath()
        }

        map!!.updateMap(true)
    }

    /**
     * routePoints go to both the route and its background line, speedingPoints to the speeding
     * overlay. The overlays are shared, so a second call replaces the first call's path.
     */
    override fun addEventOverlay(eventMarker: MapEventMarker) {
        eventMarker as EventMarker
        val marker = eventMarker.data

        // startMarker must be a MarkerItem, or the cast throws.
        markerLayer?.addItem(marker.startMarker as MarkerItem)

        if (marker.finishMarker != null) {
            markerLayer?.addItem(marker.finishMarker as MarkerItem)
        }
        if (marker.routePoints != null) {
            routeOverlay.setPoints(marker.routePoints as List<GeoPoint>)
            routeBgOverlay.setPoints(marker.routePoints as List<GeoPoint>)
        }
        if (marker.speedingPoints != null) {
            speedingRouteOverlay.setPoints(marker.speedingPoints as List<GeoPoint>)
        }

        map!!.updateMap(true)
    }

    /**
     * The item has uid 0 and is not added to the marker layer.
     */
    override fun createPointMarker(latitude: Double, longitude: Double): UnitMarker {
        val unitMarker = UnitMarker.create(latitude, longitude)
        unitMarker.marker = MarkerItem(0, "", "", GeoPoint(unitMarker.latitude, unitMarker.longitude))
        return unitMarker
    }

    /**
     * Starts from the current position, then sets bearing, center and zoom. Zoom is truncated to a
     * whole level, so 15.7 becomes 15.
     */
    override fun setCameraPosition(mapCameraPosition: CameraPosition) {
        val mapPosition = getMapPosition()
        mapPosition.setBearing(-mapCameraPosition.bearing)
        mapPosition.setPosition(mapCameraPosition.latitude, mapCameraPosition.longitude)
        mapPosition.setZoomLevel(mapCameraPosition.zoom.toInt())
        map!!.animator().animateTo(mapPosition)
        map!!.updateMap(true)
    }

    override fun setMapOptions(mapReadyListener: FinishedListener?) {
        this.mapListener = mapReadyListener
    }

    /**
     * Moves both the model and its item. There is no redraw, so the new spot shows on the next
     * update.
     */
    override fun updateLocationMarker(myLocationMarker: MapUnitMarker, currentLocation: Location): UnitMarker {
        myLocationMarker as UnitMarker
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude

        if (myLocationMarker.marker != null && myLocationMarker.marker is MarkerItem) {
            (myLocationMarker.marker as MarkerItem).geoPoint = GeoPoint(
                currentLocation.latitude,
                currentLocation.longitude
            )
        }

        return myLocationMarker
    }

    override fun setMapGestureListener(listener: ActionListener?) {
        this.panListener = listener
    }

    override fun setCameraListener(listener: DataListener?) {
        this.markerDragListener = listener
    }

    /**
     * Puts a placeholder layer back into slot 3 and fires UPDATE_EVENT so the map redraws without
     * the session layer.
     */
    override fun clearSessionLayer() {
        try {
            val layers = map!!.layers()
            if (layers.size > 3) {
                layers[3].onDetach()
                layers.removeAt(3)
            }
            layers.add(3, GeoFenceRemoteDataSource(map))
            map!!.events.fire(Map.UPDATE_EVENT, getMapPosition())
            map!!.updateMap(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any earlier load is cancelled first. The cache load then runs on IO while the main-thread
     * job waits for it before replacing slots 1 and 2.
     */
    override fun showBaseLayer(
        mapLayer: TileLayerType,
        baseUrl: String,
        sessionId: String,
        userId: Long,
        reload: Boolean
    ) {
        cancelLoads()

        initMapJob = GlobalScope.async(Dispatchers.IO) {
            // Locks on the companion object, so loads from different controllers take turns using
            // the shared diskCache and tileSource.
            synchronized(VtmMapController) {
                ensureActive()
                initTileCache(mapLayer)
            }
        }
        loadMapJob = GlobalScope.launch(Dispatchers.Main) {
            // The tile cache has to be ready before the layers are built
            initMapJob?.await()
            try {
                val layers = map?.layers()
                // The main layer is built with findMaxZoom true, so it gets the shared cache when
                // one was opened, and uses screen density.
                val newLayer = createTileLayer(mapLayer, baseUrl, sessionId, userId, true, false)

                map!!.clearMap()

                // Index 2 is removed before index 1, as in setupMap. The removed layers are kept
                // without being detached until onDestroyView.
                if (layers!!.size > 2) {
                    removedOverlays.add(map!!.layers()[2])
                    map!!.layers().removeAt(2)
                }

                if (layers.size > 1) {
                    removedOverlays.add(map!!.layers()[1])
                    map!!.layers().removeAt(1)
                }

                val emptyLayer = GeoFenceRemoteDataSource(map)
                // Only JALBERIX_MAPS gets a second, cached tile layer at 1, built with density 1.
                // Other types get a placeholder layer in that slot.
                val baseLayer: Layer = if (mapLayer == TileLayerType.JALBERIX_MAPS) {
                    createTileLayer(mapLayer, baseUrl, sessionId, userId, false, true)
                } else {
                    emptyLayer
                }

                map!!.layers().add(1, baseLayer)
                map!!.layers().add(2, newLayer)
                map!!.updateMap(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun setOnMapClickListener(listener: ZoomListener?) {
        this.pointSelectListener = listener
    }

    /**
     * The unchecked cast throws for other marker types. The icon is added first, then the name
     * label if showLabels and the drivers label if showSecondaryLabels, then the move listener is
     * told.
     */
    override fun setMarkerBitmap(unitMarker: MapUnitMarker, bitmapDescriptor: Bitmap) {
        unitMarker as UnitMarker
        if (unitMarker.marker != null && unitMarker.marker is MarkerItem) {
            // A tap reports the cluster the marker stands for (its uid), as the Yandex map does
            val model = (unitMarker.marker as MarkerItem).let { MarkerItem(unitMarker.userData, it.title, it.description, it.geoPoint) }.also { unitMarker.marker = it }
            model.setMarker(
                MarkerSymbol(
                    AndroidBitmap(bitmapDescriptor),
                    MarkerSymbol.HotspotPlace.CENTER,
                    false
                )
            )
            model.setRotation(unitMarker.rotation)
            markerLayer?.addItem(model)
            if (unitMarker.nameMarker is MarkerItem && showLabels) {
                markerLayer?.addItem(unitMarker.nameMarker as MarkerItem)
            }
            if (unitMarker.driversMarker is MarkerItem && showSecondaryLabels) {
                markerLayer?.addItem(unitMarker.driversMarker as MarkerItem)
            }
            markerMoveListener?.onMarkerEvent(unitMarker)
            map!!.updateMap(true)
        }
    }

    /**
     * All three of the unit's items are removed, then markerDragListener receives the marker and
     * the map redraws.
     */
    override fun removeUnitMarker(unitMarker: MapUnitMarker) {
        // A marker of another map engine holds no items of this map.
        if (unitMarker !is UnitMarker) return
        if (unitMarker.marker is MarkerItem) {
            markerLayer?.removeItem(unitMarker.marker as MarkerItem)
        }
        if (unitMarker.nameMarker is MarkerItem) {
            markerLayer?.removeItem(unitMarker.nameMarker as MarkerItem)
        }
        if (unitMarker.driversMarker is MarkerItem) {
            markerLayer?.removeItem(unitMarker.driversMarker as MarkerItem)
        }
        markerDragListener?.onData(unitMarker)

        map!!.updateMap(true)
    }

    /**
     * Affects only later setMarkerBitmap calls; drivers labels already on the map stay where they
     * are.
     */
    override fun setDriverLabelVisible(showSecondaryLabels: Boolean) {
        this.showSecondaryLabels = showSecondaryLabels
    }
}
