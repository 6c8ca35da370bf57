/*
 * Implements MapListener with the Google Maps SDK inside a Conductor controller: it turns units,
 * events, locations, traces and routes into markers, polylines and tile overlays, and it moves the
 * camera. Domain marker objects carry either MarkerOptions or the live map object in the same
 * field, and every method checks which type it has before acting. configureMap wires the SDK
 * callbacks to the listener fields that the setters fill, and it publishes googleMap before
 * calling the ready listener. showBaseLayer loads a tile provider on an IO coroutine, then
 * installs overlays on the main thread. The disk cache, the provider and the overlays live in the
 * companion object, while the map view is parked in MainActivity between attachments, so both
 * survive view recreation.
 */
package ui.map.google

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import ui.AlertConfig
import app.unit.history.getEventIcon
import layers.MapLayerType
import mapdata.EventMarker
import mapdata.EventMarkerData
import app.map.GeoPoint
import app.map.GeoRect
import app.map.CameraPosition2 as MapCameraPosition
import mapdata.TrackMapEventMarker
import app.events.UnitEventType
import mapdata.UnitMarker
import app.map.entities.EventMarker as MapEventMarker
import app.map.entities.TrackMapEventMarker as MapTrackMapEventMarker
import app.map.entities.UnitMarker as MapUnitMarker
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
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import app.velrator.Trace
import app.model.UnitModel
import app.list.createOutlinedTextBitmap
import app.list.dpToPx
import app.list.dpToPxFloat
import app.list.getColorCompat
import app.list.toBitmap
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bluelinelabs.conductor.Controller
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.UrlTileProvider
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

/**
 * Map controller behind MapListener. Factory methods return markers holding MarkerOptions;
 * showUnitMarker, setMarkerIcon, addEventOverlay and the location and addRouteEndMarkers methods add them and
 * store the live Marker in the same field.
 */
class GoogleMapController : Controller(), MapListener {
    /**
     * Called once from configureMap after googleMap is assigned; set and read through
     * setMapOptions and getMapOptions.
     */
    private var mapReadyListener: FinishedListener? = null
    /**
     * Receives the clicked marker's tag from onMarkerClick; setRouteListener fills it.
     */
    var primaryMarkerListener: ResultListener? = null
        private set
    /**
     * Receives the clicked marker's tag right after primaryMarkerListener; setLocationListener
     * fills it.
     */
    var secondaryMarkerListener: ResultListener? = null
        private set
    /**
     * Receives the tapped coordinates and the camera zoom truncated to an Int;
     * setOnMapClickListener fills it.
     */
    var mapClickListener: ZoomListener? = null
        private set
    var mapLongClickListener: TapListener? = null
        private set
    /**
     * Fired from onCameraChanged whenever the zoom differs from lastZoom; setMapGestureListener
     * fills it.
     */
    var zoomChangeListener: ActionListener? = null
        private set
    /**
     * Receives target, zoom and bearing on every camera move event; setMapClickListener fills it.
     */
    var cameraMoveListener: MapMoveListener? = null
        private set
    /**
     * Fired once per user gesture, on the first camera move after the gesture starts;
     * setLayerOptions fills it.
     */
    var cameraSettledListener: ReadyListener? = null
        private set
    /**
     * Notified after setMarkerBitmap adds a unit marker and after setMarkerPosition moves a live
     * one; addMarkerListener fills it.
     */
    var markerMovedListener: MarkerListener? = null
        private set
    /**
     * Notified by removeUnitMarker after the unit's markers are removed; setCameraListener fills
     * it.
     */
    var markerRemovedListener: DataListener? = null
        private set

    /**
     * Read only when setMarkerBitmap decides whether to add the name label, so changing it leaves
     * labels already on the map as they are.
     */
    private var isNameLabelVisible = false
    /**
     * Used like isNameLabelVisible, for the drivers label; setMarkerBitmap also picks that label's
     * anchor from both flags.
     */
    private var isDriverLabelVisible = false
    /**
     * Becomes true at the end of configureMap, after the ready listener has run; it appears in the
     * exception text of createClusterMarker.
     */
    private var isMapReady = false

    /**
     * 100 MiB, that is 104,857,600 bytes, passed as the size limit to DiskLruCache.open.
     */
    private val diskCacheSizeBytes = 100L * 1024L * 1024L
    private var mapInteractive = true
    /**
     * Null until getMapAsync hands the map to configureMap; most methods fall back to doing
     * nothing through safe calls, but toScreenPoint, getVisibleRegion and setMarkerSelected need
     * it.
     */
    private var googleMap: GoogleMap? = null
    private var mapView: MapView? = null
    /**
     * Set by the SDK's map-loaded callback; until then moveCameraToMarkers parks its list in
     * pendingMarkers.
     */
    private var isMapLoaded = false
    /**
     * Latest unit list that moveCameraToMarkers could not fit yet; a newer deferred call replaces
     * it, and onMapLoaded replays it once.
     */
    private var pendingMarkers: List<MapUnitMarker>? = null
    /**
     * Raised by onCameraMoveStarted and cleared by onCameraChanged when it fires
     * cameraSettledListener.
     */
    private var isUserGesture = false
    /**
     * Last traffic setting accepted by setTrafficEnabled; the setup job in showBaseLayer applies
     * it again after a layer switch.
     */
    private var trafficEnabled = false

    /**
     * Route end markers from addRouteEndMarkers; highlightMarker hides them and clearMap shows
     * them again.
     */
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    /**
     * Markers added by the latest setMarkerBitmap call; each call starts a new list, so it holds
     * one unit's markers at most.
     */
    private var trackMarkers: MutableList<Marker>? = null

    /**
     * -1 matches no camera zoom, so the first camera move fires zoomChangeListener.
     */
    private var lastZoom = -1f

    /**
     * Keeps the order of the positions, which becomes the point order of the polylines.
     */
    private fun toLatLngList(list: List<Position>): List<LatLng> {
        return list.map { LatLng(it.latitude, it.longitude) }
    }

    /**
     * Single-point overlay for ordinary events; event.from must carry both coordinates, otherwise
     * the !! throws.
     */
    private fun buildEventMarker(event: UnitEvent): EventMarker {
        var lat = event.from!!.latitude!!
        var lng = event.from!!.longitude!!

        // Theft and fueling events use latDiff and lonDiff instead of the from point, but only
        // when both are non-null; with either one missing the from point stays.
        if ((UnitEventType.fromType(event.type) == UnitEventType.THEFT || UnitEventType.fromType(event.type) == UnitEventType.FUELING)
            && event.latDiff != null && event.lonDiff != null
        ) {
            lat = event.latDiff!!
            lng = event.lonDiff!!
        }

        // Only the start marker is set, so addEventOverlay adds one marker and moveCameraToEvent
        // zooms straight to it at 16.
        return EventMarker(
            EventMarkerData(
                MarkerOptions()
                    .position(LatLng(lat, lng))
                    .icon(BitmapDescriptorFactory.fromBitmap(getEventIcon(activity!!, event)))
            )
        )
    }

    /**
     * Speeding overlay built from startEvent.track: start and finish icons at its first and last
     * positions and a polyline through every position; an empty track makes first() throw.
     */
    private fun buildRouteMarker(event: UnitEvent, startEvent: UnitEvent): EventMarker {
        val startPosition = startEvent.track.first()
        val endPosition = startEvent.track.last()
        // Both end markers are created hidden; the anchor 0.5, 0.9 places the coordinate near the
        // bottom centre of the icon.
        val startMarker = MarkerOptions()
            .position(LatLng(startPosition.latitude, startPosition.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(activity!!.toBitmap(R.drawable.ic_route_start)))
            .anchor(0.5f, 0.9f).apply {
                visible(false)
            }
        val endMarker = MarkerOptions()
            .position(LatLng(endPosition.latitude, endPosition.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(activity!!.toBitmap(R.drawable.ic_route_finish)))
            .anchor(0.5f, 0.9f).apply {
                visible(false)
            }
        // The line is 3 dp wide at zIndex 28, above the trip routes at 27, and uses
        // background_critical.
        return EventMarker(
            marker = EventMarkerData(
                startMarker,
                endMarker,
                PolylineOptions()
                    .color(ContextCompat.getColor(activity!!, R.color.background_critical))
                    .width(dpToPx(3f).toFloat())
                    .zIndex(28f)
                    .geodesic(true)
                    .addAll(toLatLngList(startEvent.track))
            )
        )
    }

    /**
     * The cast on the first line needs an EventMarker from this class; the as? casts then skip
     * fields that are null or still hold options, so an overlay that was never added can be
     * passed.
     */
    override fun removeEventOverlay(eventMarker: MapEventMarker) {
        eventMarker as EventMarker
        (eventMarker.marker.marker as? Marker)?.remove()
        (eventMarker.marker.endMarker as? Marker)?.remove()
        (eventMarker.marker.routePolyline as? Polyline)?.remove()
        (eventMarker.marker.routePolylineOutline as? Polyline)?.remove()
    }

    /**
     * Turns each option object of the overlay into a live map object and writes it back into the
     * same field; a second call on the same overlay fails the MarkerOptions casts, so each overlay
     * is added once.
     */
    override fun addEventOverlay(eventMarker: MapEventMarker) {
        eventMarker as EventMarker
        val oldMarker = eventMarker.marker

        val newTrackMarker = googleMap?.addMarker(oldMarker.marker as MarkerOptions)
        // Without a map the start field keeps its MarkerOptions, which moveCameraToEvent then
        // ignores.
        newTrackMarker?.let { eventMarker.marker.marker = newTrackMarker }

        if (oldMarker.endMarker != null) {
            val newEndMarker = googleMap?.addMarker(oldMarker.endMarker as MarkerOptions)
            // Without a map the !! throws here for overlays that have an end marker.
            eventMarker.marker.endMarker = newEndMarker!!
        }

        if (oldMarker.routePolyline != null) {
            val routePolylineData = oldMarker.routePolyline as PolylineOptions
            // White outline 6 dp wide at zIndex 26 beneath a 3 dp route at 27 or 28, so 1.5 dp of
            // white shows on each side of the coloured line.
            val outlineOptions = PolylineOptions()
                .color(ContextCompat.getColor(activity!!, R.color.white))
                .width(dpToPx(6f).toFloat())
                .geodesic(true)
                .zIndex(26f)
                .addAll(routePolylineData.points)

            // Both results are null without a map; removeEventOverlay's casts then skip them.
            val routePolyline = googleMap?.addPolyline(routePolylineData)
            val routePolylineOutline = googleMap?.addPolyline(outlineOptions)

            eventMarker.marker.routePolyline = routePolyline
            eventMarker.marker.routePolylineOutline = routePolylineOutline
        }
    }

    /**
     * Trip and total overlays: same layout as buildRouteMarker, but the end markers stay visible
     * and the line uses event_track at zIndex 27; the track needs at least one position.
     */
    private fun buildTripRouteMarker(event: UnitEvent): EventMarker {
        val position = event.track.first()
        val position1 = event.track.last()
        val startMarker = MarkerOptions()
            .position(LatLng(position.latitude, position.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(activity!!.toBitmap(R.drawable.ic_route_start)))
            .anchor(0.5f, 0.9f)
        val endMarker = MarkerOptions()
            .position(LatLng(position1.latitude, position1.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(activity!!.toBitmap(R.drawable.ic_route_finish)))
            .anchor(0.5f, 0.9f)
        return EventMarker(
            marker = EventMarkerData(
                startMarker,
                endMarker,
                PolylineOptions()
                    .color(ContextCompat.getColor(activity!!, R.color.event_track))
                    .width(dpToPx(3f).toFloat())
                    .zIndex(27f)
                    .geodesic(true)
                    .addAll(toLatLngList(event.track))
            )
        )
    }

    /**
     * Draws the text as an outlined bitmap placed at the given point; callers pass a negative
     * anchorV so labels stack beside the unit icon instead of covering it.
     */
    private fun buildLabelMarkerOptions(
        text: String,
        lat: Double,
        lng: Double,
        isOffline: Boolean,
        anchorU: Float,
        anchorV: Float
    ): MarkerOptions {
        // In night mode the outline colour depends on the map type: types 1, 4 and 2 use
        // unit_name_dark_outline, any other type uses white. Day mode, or no map, where the type
        // is null, gives white too.
        val currentNightMode = activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val textShadowColor = if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            when (googleMap?.mapType) {
                1, 4, 2 -> activity!!.getColorCompat(R.color.unit_name_dark_outline)
                else -> Color.WHITE
            }
        } else Color.WHITE
        val displayMetrics = activity!!.resources.displayMetrics
        val icon = BitmapDescriptorFactory.fromBitmap(
            createOutlinedTextBitmap(
                text,
                displayMetrics.density,
                activity!!.getColorCompat(R.color.colorPrimary),
                textShadowColor
            )
        )
        // Labels of zoomed-out units get zIndex 27 and the rest 26, matching the unit marker's own
        // value from createClusterMarker.
        return MarkerOptions()
            .position(LatLng(lat, lng))
            .anchor(anchorU, anchorV)
            .zIndex(if (isOffline) 27f else 26f)
            .icon(icon)
    }

    /**
     * Tiles are scaled by screen density unless isNormalMap is set or the controller has no
     * resources, in which case a plain 256 px tile at density 1 is used. Example: density 2.75
     * gives 256 * 2.75 = 704 px.
     */
    private fun newTileProvider(
        layer: MapLayerType,
        server: String,
        sessionId: String = "",
        userId: Long = 0L,
        isNormalMap: Boolean = false
    ): TileProvider {
        return if (resources != null && !isNormalMap) {
            val density = resources!!.displayMetrics.density
            LayerTileProvider(
                layer,
                (256 * density).toInt(),
                density,
                server,
                sessionId,
                userId
            )
        } else {
            LayerTileProvider(
                layer,
                256,
                1f,
                server,
                sessionId,
                userId
            )
        }
    }

    /**
     * Runs for every camera move event, so one animation calls these listeners many times.
     */
    private fun onCameraChanged(map: GoogleMap) {
        val position = map.cameraPosition

        // Exact float comparison: any fractional change, for example 14.0 to 14.01, counts as a
        // zoom change.
        if (lastZoom != position.zoom) {
            zoomChangeListener?.onAction()
            lastZoom = position.zoom
        }

        cameraMoveListener?.onMove(
            position.target.latitude,
            position.target.longitude,
            position.zoom,
            position.bearing
        )

        // The settled signal goes out on the first move event after a gesture starts, then waits
        // for the next gesture.
        if (isUserGesture) {
            isUserGesture = false
            cameraSettledListener?.onReady()
        }
    }

    /**
     * Returning true consumes the click, so the SDK skips its default info window and camera move.
     * Tags are unit ids set in setMarkerBitmap and setMarkerIcon; other markers pass a null tag.
     */
    private fun onMarkerClick(marker: Marker): Boolean {
        primaryMarkerListener?.onResult(marker.tag)
        secondaryMarkerListener?.onResult(marker.tag)
        return true
    }

    private fun onCameraMoveStarted(i: Int) {
        // Only reason code 1 raises the gesture flag; other reasons leave it unchanged.
        if (i == 1) {
            isUserGesture = true
        }
    }

    /**
     * Runs on an IO thread while holding the companion lock, called from showBaseLayer. It writes
     * the shared tileProvider, wrapping it in DiskCacheTileProvider keyed by the layer name when a
     * disk cache is open, and leaving the bare provider otherwise.
     */
    private fun loadTileLayer(layer: MapLayerType, serverUrl: String, sessionId: String, userId: Long) {
        tileProvider = newTileProvider(layer, serverUrl, sessionId, userId)
        // The cache is opened once and reused by later loads until onDestroyView closes it.
        if (diskCache == null) {
            diskCache = openDiskCache(activity!!.applicationContext)
        }
        if (diskCache != null) {
            tileProvider = DiskCacheTileProvider(
                layer.name,
                tileProvider!!,
                diskCache!!
            )
        }
    }

    private fun onMapLoaded() {
        // Set before the replay, so a replayed moveCameraToMarkers passes the load check.
        isMapLoaded = true
        // pendingMarkers is cleared before the replay, because moveCameraToMarkers may defer again and
        // store the same list; clearing afterwards would wipe that.
        val pending = pendingMarkers
        pendingMarkers = null
        if (pending != null) {
            moveCameraToMarkers(pending)
        }
    }

    private fun onMapClick(latLng: LatLng) {
        // The zoom is truncated, so 15.8 becomes 15; without a map it is 0.
        val zoom = googleMap?.cameraPosition?.zoom?.toInt() ?: 0
        mapClickListener?.onZoom(latLng.latitude, latLng.longitude, zoom)
    }

    private fun onMapLongClick(latLng: LatLng) {
        val zoom = googleMap?.cameraPosition?.zoom?.toInt() ?: 0
        mapLongClickListener?.onTap(latLng.latitude, latLng.longitude, zoom)
    }

    /**
     * Returns options with no icon; setMarkerIcon must add the marker before it appears. The flat
     * flag keeps the icon flat on the map surface so it turns with the camera bearing.
     */
    override fun addUnitMarker(unitEvent: UnitEvent): TrackMapEventMarker {
        val unitMarker = TrackMapEventMarker.fromEvent(unitEvent)
        val markerOptions = MarkerOptions()
            .position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
            .zIndex(26f)
            .flat(true)
        unitMarker.marker = markerOptions
        return unitMarker
    }

    /**
     * Only a live marker is removed; one still holding options is left untouched.
     */
    override fun removeMarker(trackMapEventMarker: MapTrackMapEventMarker) {
        trackMapEventMarker as TrackMapEventMarker
        val marker = trackMapEventMarker.marker
        if (marker is Marker) {
            marker.remove()
        }
    }

    /**
     * The change is skipped when the padding would leave under 80 dp of height or width, measured
     * against the whole display.
     */
    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean) {
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)

        val height = metrics.heightPixels - bottom - top
        val width = metrics.widthPixels - right - left
        if (height < dpToPx(80f) || width < dpToPx(80f)) return
        // After the new padding, the captured position is applied again with no animation, keeping
        // target, zoom, tilt and bearing, now relative to the padded area. Without a map nothing
        // happens.
        if (animate) {
            if (googleMap?.cameraPosition != null) {
                val position = googleMap!!.cameraPosition
                googleMap?.setPadding(left, top, right, bottom)
                val bounds = CameraUpdateFactory.newCameraPosition(position)
                googleMap?.moveCamera(bounds)
            }
        } else {
            googleMap?.setPadding(left, top, right, bottom)
        }
    }

    /**
     * Point overlays zoom to their marker at 16; route overlays fit the start, end and every route
     * point, capped at zoom 16.
     */
    override fun moveCameraToEvent(overlay: MapEventMarker) {
        overlay as EventMarker
        val dummyStart = overlay.marker.marker
        // Overlays whose marker is still MarkerOptions, meaning never added through addEventOverlay,
        // are ignored.
        if (dummyStart !is Marker) return

        val bounds = if (overlay.marker.endMarker == null) {
            CameraUpdateFactory.newLatLngZoom(dummyStart.position, 16f)
        } else {
            val dummyEnd = overlay.marker.endMarker
            if (dummyEnd !is Marker) return

            val builder = LatLngBounds.Builder()
            builder.include(dummyStart.position)
            builder.include(dummyEnd.position)

            val points = overlay.marker.routePolyline
            if (points != null) {
                for (point in (points as Polyline).points) {
                    builder.include(point)
                }
            }
            // Pixel padding kept between the fitted points and the map edges.
            val padding = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()

            var bounds = CameraUpdateFactory.newLatLngBounds(builder.build(), padding)

            // Without a map this is null and the !! two lines down throws.
            val position = googleMap?.cameraPosition
            try {
                // A failed move is printed, and the camera read below is then just the unchanged
                // one.
                googleMap?.moveCamera(bounds)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // camera position the bounds would give, then restore the old one
            val fittedPosition = googleMap?.cameraPosition
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(position!!.target, position.zoom))
            // Example: if the points fit at zoom 18.2, the animation goes to the fitted centre at
            // zoom 16; a fit at 12 keeps the bounds update as it is.
            if (fittedPosition!!.zoom > 16f) {
                bounds = CameraUpdateFactory.newLatLngZoom(fittedPosition.target, 16f)
            }
            bounds
        }
        try {
            // The animation starts from the restored position, so the user sees one smooth move.
            googleMap?.animateCamera(bounds)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setLayerOptions(listener: ReadyListener?) {
        // Stores the listener as cameraSettledListener.
        this.cameraSettledListener = listener
    }

    /**
     * Unlike the other factories, this one adds the marker at once; it uses id -1 and empty
     * strings, and the marker is null without a map. zIndex 27 keeps it above ordinary unit
     * markers at 26.
     */
    override fun createLocationMarker(location: Location, bitmap: Bitmap): UnitMarker {
        val unitMarker = UnitMarker(-1L, location.latitude, location.longitude, "", "")
        val markerOptions = MarkerOptions().position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            .anchor(0.5f, 0.5f)
            .zIndex(27f)
            .flat(true)
        unitMarker.marker = googleMap?.addMarker(markerOptions)
        return unitMarker
    }

    /**
     * Scroll gestures, zoom gestures and view clicks are switched together; other gesture settings
     * stay as they are.
     */
    override fun setGesturesEnabled(isVisible: Boolean) {
        this.mapInteractive = isVisible
        googleMap?.uiSettings?.isScrollGesturesEnabled = isVisible
        googleMap?.uiSettings?.isZoomGesturesEnabled = isVisible
        mapView?.isClickable = isVisible
    }

    override fun addRouteEndMarkers(startPoint: GeoPoint, endPoint: GeoPoint, place: Boolean) {
        // With place set, only a centred start-stop icon is added and endMarker keeps its previous
        // value; otherwise start and finish icons are added, anchored near their bottom.
        if (place) {
            val startMarkerOptions = MarkerOptions()
                .position(LatLng(startPoint.latitude, startPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(activity!!.toBitmap(R.drawable.ic_track_start_stop)))
                .zIndex(27f)
                .anchor(0.5f, 0.5f)
            // Null without a map.
            startMarker = googleMap?.addMarker(startMarkerOptions)
        } else {
            val startMarkerOptions = MarkerOptions()
                .position(LatLng(startPoint.latitude, startPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(activity!!.toBitmap(R.drawable.ic_route_start)))
                .zIndex(27f)
                .anchor(0.5f, 0.9f)
            val endMarkerOptions = MarkerOptions()
                .position(LatLng(endPoint.latitude, endPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(activity!!.toBitmap(R.drawable.ic_route_finish)))
                .zIndex(27f)
                .anchor(0.5f, 0.9f)
            startMarker = googleMap?.addMarker(startMarkerOptions)
            endMarker = googleMap?.addMarker(endMarkerOptions)
        }
    }

    /**
     * Opens the cache in a tiles folder under externalCacheDir, with app version 1 and three
     * values per entry. Any failure is logged and gives null, and tiles then load without caching.
     */
    fun openDiskCache(c: Context): DiskLruCache? {
        return try {
            DiskLruCache.open(
                File(c.externalCacheDir, "tiles"), 1, 3,
                diskCacheSizeBytes
            )
        } catch (e: Exception) {
            Log.e("TAG", "Couldn't open disk cache.")
            null
        }
    }

    /**
     * The maximum gets 0.999 added so fractional zooms within the top level stay reachable: max 18
     * allows zoom up to 18.999. The plain ints are also kept in the companion.
     */
    override fun setZoomLimits(min: Int, max: Int) {
        googleMap?.setMinZoomPreference(min.toFloat())
        googleMap?.setMaxZoomPreference(max.toFloat() + 0.999f)
        minZoomLevel = min
        maxZoomLevel = max
    }

    override fun redrawSessionLayer(baseUrl: String, sessionId: String) {
        // Removing first means only one session overlay exists at a time.
        clearSessionLayer()
        addSessionLayer(baseUrl, sessionId)
    }

    /**
     * Removes every polyline in the group that drawTrace stored in trace.tag; the tag still holds
     * the group afterwards, and a trace with no group removes nothing.
     */
    override fun removeTrace(trace: Trace) {
        val mapPolyline = trace.tag as? PolylineGroup
        mapPolyline?.polylines?.forEach { polyline ->
            polyline.remove()
        }
    }

    override fun getZoom(): Float {
        // 0 without a map.
        return googleMap?.cameraPosition?.zoom ?: 0f
    }

    /**
     * Centres on the unit with no animation; selecting also zooms to 16, deselecting keeps the
     * current zoom, and tilt and bearing are kept.
     */
    override fun setMarkerSelected(myLocationMarker: MapUnitMarker, isSelected: Boolean) {
        val position = googleMap!!.cameraPosition
        val cameraPosition = CameraPosition(
            LatLng(myLocationMarker.latitude, myLocationMarker.longitude),
            if (isSelected) 16f else position.zoom,
            position.tilt,
            position.bearing
        )
        val bounds = CameraUpdateFactory.newCameraPosition(cameraPosition)
        googleMap?.moveCamera(bounds)
    }

    /**
     * Builds options for the unit, its name label and an optional drivers label; setMarkerBitmap
     * later adds them to the map.
     */
    override fun createClusterMarker(unitModel: UnitModel, isZoomedOut: Boolean): UnitMarker {
        val unitMarker = UnitMarker.fromUnit(unitModel)
        val zIndex = if (isZoomedOut) 27f else 26f
        val markerOptions = MarkerOptions()
            .position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
            .zIndex(zIndex)
            .flat(true)
        unitMarker.marker = markerOptions

        // Any failure while building the label turns into a plain Exception carrying device model,
        // SDK level and map state, without the original cause.
        val nameMarkerOptions = try {
            // An anchorV of -1.8 shifts the name label 1.8 of its own heights off the unit point;
            // the drivers label uses -2.8, one label height further.
            buildLabelMarkerOptions(
                unitMarker.name,
                unitMarker.latitude, unitMarker.longitude, isZoomedOut, 0.5f, -1.8f
            )
        } catch (e: Exception) {
            throw Exception(
                "${Build.MODEL}, ${Build.VERSION.SDK_INT}, is_map_enable=${googleMap != null}, is_map_ready=$isMapReady"
            )
        }
        unitMarker.nameMarker = nameMarkerOptions

        val drivers: List<String>? = unitMarker.drivers
        // Units without drivers return with driversMarker unset.
        if (drivers.isNullOrEmpty()) return unitMarker
        val driverMarkerOptions = try {
            // One driver shows that driver's name; more show a count and the map_drivers string,
            // so three drivers give "3 " followed by that string.
            val driverText = if (drivers.size == 1) {
                drivers.first()
            } else {
                drivers.size.toString() + " " + activity?.getString(R.string.map_drivers)
            }
            buildLabelMarkerOptions(
                driverText, unitMarker.latitude, unitMarker.longitude, isZoomedOut, 0.5f, -2.8f
            )
        } catch (e: Exception) {
            throw Exception(
                "${Build.MODEL}, ${Build.VERSION.SDK_INT}, is_map_enable=${googleMap != null}, is_map_ready=$isMapReady"
            )
        }
        unitMarker.driversMarker = driverMarkerOptions
        return unitMarker
    }

    /**
     * Trip and total events get a visible start-finish route, speeding events the route with
     * hidden end markers, and every other type a single point.
     */
    override fun createUnitOverlay(event: UnitEvent): EventMarker {
        return if (UnitEventType.fromType(event.type) == UnitEventType.TRIP
            || UnitEventType.fromType(event.type) == UnitEventType.TOTAL) {
            return buildTripRouteMarker(event)
        } else if (UnitEventType.fromType(event.type) == UnitEventType.SPEEDING) {
            buildRouteMarker(event = event, startEvent = event)
        } else {
            buildEventMarker(event)
        }
    }

    override fun toScreenPoint(latitude: Double, longitude: Double): android.graphics.Point {
        // Needs a map; without one the !! throws.
        return googleMap?.projection?.toScreenLocation(LatLng(latitude, longitude))!!
    }

    override fun drawTrace(trace: Trace, mainColor: Int, borderColor: Int) {
        // Each section gets a wide border line and a narrow main line, and opacity drops from
        // section to section.
        val map = googleMap
        // Traces are drawn only at zoom 13 or closer. An empty segment list leaves
        // trace.polylineGroup unchanged.
        if (map == null || map.cameraPosition.zoom < 13f) return

        // The border is 6 dp wide at zIndex 26 under a 3 dp main line at 27.
        val dimen = 6f
        val dimension = 3f
        val alphaStep = 17
        val polylineGroup = mutableListOf<Polyline>()
        // Opacity starts at 255 and drops by 17 per section, giving 255, 238, 221 and so on; the
        // sixteenth section reaches 0 and every later one stays at 0.
        var alpha = 255

        for ((_, points) in trace.sections) {
            val polylineBorder = PolylineOptions()
                .width(dpToPxFloat(dimen))
                .color(ColorUtils.setAlphaComponent(borderColor, alpha))
                .zIndex(26f)
                .geodesic(true)
                .addAll(points.map { LatLng(it.latitude, it.longitude) })

            val polylineMain = PolylineOptions()
                .width(dpToPxFloat(dimension))
                .color(ColorUtils.setAlphaComponent(mainColor, alpha))
                .zIndex(27f)
                .geodesic(true)
                .addAll(points.map { LatLng(it.latitude, it.longitude) })

            alpha = (alpha - alphaStep).coerceAtLeast(0)

            // Border is added before main, so the group alternates border and main lines.
            googleMap?.addPolyline(polylineBorder)?.let { border ->
                polylineGroup.add(border)
            }

            googleMap?.addPolyline(polylineMain)?.let { main ->
                polylineGroup.add(main)
            }
        }

        // removeTrace later uses this group to take the polylines off the map.
        if (polylineGroup.isNotEmpty()) {
            trace.tag = PolylineGroup(polylineGroup)
        }
    }

    override fun moveCameraToMarkers(units: List<MapUnitMarker>) {
        // Without resources or a map, or with an empty list, the call is dropped rather than
        // deferred.
        val r = resources ?: return
        val map = googleMap ?: return
        if (units.isEmpty()) return
        // Bounds cannot be fitted before the map has loaded or while the view has no size, so the
        // list waits for onMapLoaded.
        if (!isMapLoaded || mapView?.width == 0 || mapView?.height == 0) {
            pendingMarkers = units
            return
        }
        val bounds = LatLngBounds.Builder()
        units.forEach { unit ->
            bounds.include(LatLng(unit.latitude, unit.longitude))
        }
        // Pixel padding around the fitted bounds.
        val padding = r.getDimension(R.dimen.center_on_map_padding).toInt()
        try {
            val builtBounds = bounds.build()
            val center = builtBounds.center

            // distanceBetween writes the distance in metres between the southwest and northeast
            // corners into results[0].
            val results = FloatArray(1)
            android.location.Location.distanceBetween(
                builtBounds.southwest.latitude,
                builtBounds.southwest.longitude,
                builtBounds.northeast.latitude,
                builtBounds.northeast.longitude,
                results
            )

            // Groups within 50 m, including a single unit with zero span, are centred at zoom 16
            // instead of fitted; for example, two units 30 m apart.
            if (results[0] < 50) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 16f))
            } else {
                var update = CameraUpdateFactory.newLatLngBounds(builtBounds, padding)
                map.animateCamera(update, object : GoogleMap.CancelableCallback {
                    override fun onCancel() {}

                    // After the fit ends, a zoom above 16 is pulled back to 16, so a tight group
                    // is never shown closer than one centred unit.
                    override fun onFinish() {
                        if (map.cameraPosition.zoom > 16f) {
                            update = CameraUpdateFactory.zoomTo(16f)
                            googleMap?.animateCamera(update)
                        }
                    }
                })
            }
        } catch (_: Exception) {}
    }

    override fun setRouteListener(listener: ResultListener?) {
        this.primaryMarkerListener = listener
    }

    /**
     * Returns options only, with no icon; setMarkerIcon adds the marker later.
     */
    override fun createMarker(lat: Double, lng: Double): TrackMapEventMarker {
        val unitMarker = TrackMapEventMarker.create(lat, lng)
        val markerOptions = MarkerOptions()
            .position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
        unitMarker.marker = markerOptions
        return unitMarker
    }

    /**
     * Shows again the route end markers and the latest unit's markers that highlightMarker hid;
     * nothing is removed from the map.
     */
    override fun clearMap() {
        startMarker?.isVisible = true
        endMarker?.isVisible = true
        trackMarkers?.forEach {
            it.isVisible = true
        }
    }

    /**
     * The session overlay sits at zIndex 25, below every marker and polyline here, and its tiles
     * bypass the disk cache.
     */
    override fun addSessionLayer(baseUrl: String, sessionId: String) {
        sessionTileOverlay?.let {
            sessionTileOverlay?.remove()
            sessionTileOverlay = null
        }
        val tileProvider = newTileProvider(MapLayerType.JALBERIX_RENDER,
            baseUrl, sessionId)
        // Before the map is ready there is none to draw on; its onReady adds the layer again.
        sessionTileOverlay = googleMap?.addTileOverlay(
            TileOverlayOptions()
                .tileProvider(tileProvider)
                .zIndex(25f))
    }

    override fun setLocationListener(listener: ResultListener?) {
        this.secondaryMarkerListener = listener
    }

    override fun onAttach(view: View) {
        // Storing the view under the controller key lets onCreateView reuse it.
        super.onAttach(view)
        (activity as MainActivity).getViewsByTag()[getControllerKey()] = mutableSetOf(view)
    }

    /**
     * Hides the route end markers and the latest unit's markers, then animates to the given marker
     * at zoom 16 if it is live; clearMap makes the hidden markers visible again.
     */
    override fun highlightMarker(trackMapEventMarker: MapTrackMapEventMarker) {
        trackMapEventMarker as TrackMapEventMarker
        startMarker?.isVisible = false
        endMarker?.isVisible = false
        trackMarkers?.forEach {
            it.isVisible = false
        }

        val marker = trackMapEventMarker.marker
        if (marker is Marker) {
            val bounds = CameraUpdateFactory.newLatLngZoom(marker.position, 16f)
            try {
                googleMap?.animateCamera(bounds)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun setUnitLabelsVisible(enabled: Boolean) {
        // Only the flag changes; it takes effect in the next setMarkerBitmap.
        this.isNameLabelVisible = enabled
    }

    override fun onTrackingCleared() {
        cancelMapLayerJobs()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Reuses the map view stored in MainActivity under this controller key, so the map keeps
        // its state when the view is recreated; only the first view in the set is taken.
        val savedView = (activity as MainActivity).getViewsByTag()[getControllerKey()] as Set<View>?
        var view = savedView?.firstOrNull()

        if (view == null) {
            view = inflater.inflate(R.layout.controller_google_map, container, false)
            // A freshly inflated view has a new map, so overlays still held in the companion
            // belong to the old map and are removed.
            if (secondaryTileOverlay != null) {
                secondaryTileOverlay?.remove()
                secondaryTileOverlay = null
            }
            if (primaryTileOverlay != null) {
                primaryTileOverlay?.remove()
                primaryTileOverlay = null
            }
            mapView = view.findViewById(R.id.mapView)
            // A null bundle means no saved map state is restored.
            mapView?.onCreate(null)
        } else {
            // The stored view may still sit in its old container and has to be detached before the
            // framework adds it to the new one.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
                view.requestLayout()
            }
            mapView = view.findViewById(R.id.mapView)
        }
        // Both paths resume the map view and request the map again, so configureMap runs on every
        // onCreateView.
        initMapView(view!!)
        return view
    }

    /**
     * Rotates with animation, keeping target and zoom and resetting tilt to 0; without a map
     * nothing happens.
     */
    override fun setBearing(bearing: Float) {
        googleMap?.cameraPosition?.let {
            val position = CameraPosition.Builder()
                .target(it.target)
                .zoom(it.zoom)
                .bearing(bearing)
                .tilt(0f)
                .build()
            googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
        }
    }

    override fun onDestroyView(view: View) {
        (activity as MainActivity).getViewsByTag()[getControllerKey()] = mutableSetOf(view)
        // The cache is shared by all instances; loadTileLayer opens it again when needed. An
        // IOException on close leaves diskCache set.
        diskCache?.let {
            try {
                it.close()
                diskCache = null
            } catch (ignored: IOException) { }
        }
        super.onDestroyView(view)
    }

    /**
     * Replaces any live marker with a fresh one at the stored coordinates, with the bitmap, zIndex
     * 26 and the unit id as tag. Without a map the !! throws after the old marker is already gone.
     */
    override fun setMarkerIcon(trackMapEventMarker: MapTrackMapEventMarker, bitmap: Bitmap) {
        trackMapEventMarker as TrackMapEventMarker
        val markerOptions = MarkerOptions()
            .position(LatLng(trackMapEventMarker.latitude, trackMapEventMarker.longitude))
            .anchor(0.5f, 0.5f)
        (trackMapEventMarker.marker as? Marker)?.remove()
        trackMapEventMarker.marker = markerOptions
        val dummy = trackMapEventMarker.marker ?: return
        if (dummy !is MarkerOptions) return
        val options = dummy
        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        options.zIndex(26f)
        val marker = googleMap?.addMarker(options)
        marker!!.tag = trackMapEventMarker.id
        trackMapEventMarker.marker = marker
    }

    override fun getCameraPosition(): MapCameraPosition {
        // Fields keep their defaults when there is no map.
        val cameraPosition = MapCameraPosition()
        val position = googleMap?.cameraPosition
        if (position != null) {
            cameraPosition.latitude = position.target.latitude
            cameraPosition.longitude = position.target.longitude
            cameraPosition.bearing = position.bearing
            cameraPosition.zoom = position.zoom
        }
        return cameraPosition
    }

    override fun setMapClickListener(listener: MapMoveListener?) {
        cameraMoveListener = listener
    }

    override fun getVisibleRegion(): GeoRect {
        // Needs a map; the rectangle runs from the southwest to the northeast corner of the
        // visible bounds.
        val region = googleMap?.projection?.visibleRegion
        val latLngBounds = region!!.latLngBounds
        return GeoRect(
            GeoPoint(latLngBounds.southwest.latitude, latLngBounds.southwest.longitude),
            GeoPoint(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude)
        )
    }

    override fun getMapOptions(): FinishedListener? {
        return mapReadyListener
    }

    override fun setMapOptions(listener: FinishedListener?) {
        mapReadyListener = listener
    }

    override fun fromScreenPoint(x: Float, y: Float): GeoPoint? {
        // The coordinates are truncated to whole pixels; without a map the result is null.
        val latLng: LatLng? = googleMap?.projection?.fromScreenLocation(android.graphics.Point(x.toInt(), y.toInt()))
        return if (latLng != null) {
            GeoPoint(latLng.latitude, latLng.longitude)
        } else {
            null
        }
    }

    /**
     * Two instant moves: zoom to 16 when isVisible is true, then centre on the unit, so with false
     * the zoom stays.
     */
    override fun setMarkerVisible(myLocationMarker: MapUnitMarker, isVisible: Boolean) {
        if (isVisible) {
            googleMap?.moveCamera(CameraUpdateFactory.zoomTo(16f))
        }
        val update = CameraUpdateFactory.newLatLng(
            LatLng(myLocationMarker.latitude, myLocationMarker.longitude))
        googleMap?.moveCamera(update)
    }

    override fun addMarkerListener(listener: MarkerListener?) {
        this.markerMovedListener = listener
    }

    /**
     * Moves the unit marker and both labels to the new point; the listener fires only when the
     * unit marker is live. The stored latitude and longitude keep their old values, unlike in
     * updateLocationMarker.
     */
    override fun setMarkerPosition(myLocationMarker: MapUnitMarker, coordinates: Pair<Double, Double>) {
        myLocationMarker as UnitMarker
        val backgroundMarker = myLocationMarker.marker
        if (backgroundMarker != null && backgroundMarker is Marker) {
            backgroundMarker.setPosition(
                LatLng(
                    coordinates.first.toDouble(),
                    coordinates.second.toDouble()
                )
            )
            markerMovedListener?.onMarkerEvent(myLocationMarker)
        }
        val iconMarker = myLocationMarker.nameMarker
        if (iconMarker != null && iconMarker is Marker) {
            iconMarker.setPosition(LatLng(coordinates.first.toDouble(), coordinates.second.toDouble()))
        }
        val nameMarker = myLocationMarker.driversMarker
        if (nameMarker != null && nameMarker is Marker) {
            nameMarker.setPosition(
                LatLng(coordinates.first.toDouble(), coordinates.second.toDouble())
            )
        }
    }

    override fun setMapLongClickListener(listener: TapListener?) {
        mapLongClickListener = listener
    }

    override fun setOnMapClickListener(listener: ZoomListener?) {
        mapClickListener = listener
    }

    override fun setTrafficEnabled(enable: Boolean) {
        val currentMapType = googleMap?.mapType
        // Without a map the stored flag becomes false, so the next showBaseLayer applies false.
        if (currentMapType == null) {
            trafficEnabled = false
            return
        }
        googleMap?.isTrafficEnabled = enable
        trafficEnabled = enable
    }

    override fun setMapGestureListener(listener: ActionListener?) {
        this.zoomChangeListener = listener
    }

    /**
     * The padding is subtracted once from each display dimension before the 80 dp check; a 1080 px
     * wide display with padding 200 leaves 880 px.
     */
    override fun animateToRegion(rect: GeoRect, padding: Int) {
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)

        val height = metrics.heightPixels - padding
        val width = metrics.widthPixels - padding
        if (height < dpToPx(80f) || width < dpToPx(80f)) return

        val bounds = LatLngBounds(
            LatLng(rect.southWest.latitude, rect.southWest.longitude),
            LatLng(rect.northEast.latitude, rect.northEast.longitude)
        )
        try {
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the class name of the grandparent controller; every instance without one shares the key
     * "Controller", and so the same stored view.
     */
    fun getControllerKey(): String {
        return parentController?.parentController?.javaClass?.name
            ?: "Controller"
    }

    override fun setCameraListener(listener: DataListener?) {
        this.markerRemovedListener = listener
    }

    /**
     * Returns options only, with no icon.
     */
    override fun createPointMarker(lat: Double, lng: Double): UnitMarker {
        val unitMarker = UnitMarker.create(lat, lng)
        val markerOptions = MarkerOptions()
            .position(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
        unitMarker.marker = markerOptions
        return unitMarker
    }

    /**
     * Animates to the given target, zoom and bearing with tilt 0; without a map nothing happens.
     */
    override fun setCameraPosition(mapCameraPosition: MapCameraPosition) {
        if (googleMap?.cameraPosition != null) {
            val position = CameraPosition.Builder()
                .target(LatLng(mapCameraPosition.latitude, mapCameraPosition.longitude))
                .zoom(mapCameraPosition.zoom)
                .bearing(mapCameraPosition.bearing)
                .tilt(0f)
                .build()
            googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))
        }
    }

    override fun updateLocationMarker(myLocationMarker: MapUnitMarker, currentLocation: Location): UnitMarker {
        myLocationMarker as UnitMarker
        // Both the stored coordinates and the live marker move; a marker still holding options
        // only gets the new coordinates.
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude
        val marker = myLocationMarker.marker
        if (marker != null && marker is Marker) {
            marker.setPosition(LatLng(currentLocation.latitude, currentLocation.longitude))
        }
        return myLocationMarker
    }

    override fun clearSessionLayer() {
        // Safe to call when no session layer exists.
        if (sessionTileOverlay != null) {
            sessionTileOverlay!!.remove()
            sessionTileOverlay = null
        }
    }

    /**
     * Adds a unit's prepared options to the map and records them in a fresh trackMarkers list. The
     * list is reset even when the marker is already live, and in that case nothing else happens.
     */
    override fun setMarkerBitmap(unitMarker: MapUnitMarker, bitmap: Bitmap) {
        unitMarker as UnitMarker
        trackMarkers = ArrayList()
        val options = unitMarker.marker
        if (options != null && options is MarkerOptions) {
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            // Selected units draw at zIndex 27, above the others at 26.
            options.zIndex(if (unitMarker.isSelected) 27f else 26f)
            val marker = googleMap?.addMarker(options)
            // Needs a map; the tag carries the unit id to onMarkerClick.
            marker!!.tag = unitMarker.id
            unitMarker.marker = marker
            trackMarkers?.add(marker)

            if (unitMarker.nameMarker is MarkerOptions && isNameLabelVisible) {
                val nameMarker = googleMap?.addMarker(unitMarker.nameMarker as MarkerOptions)
                unitMarker.nameMarker = nameMarker
                trackMarkers?.add(nameMarker!!)
            }

            val driversOptions = unitMarker.driversMarker
            // Label options whose flag is off are not added.
            if (driversOptions is MarkerOptions && isDriverLabelVisible) {
                // the drivers label goes above the name label when that one is shown
                if (isNameLabelVisible) {
                    driversOptions.anchor(0.5f, -2.8f)
                } else {
                    driversOptions.anchor(0.5f, -1.8f)
                }
                val driversMarker = googleMap?.addMarker(driversOptions)
                unitMarker.driversMarker = driversMarker
                trackMarkers?.add(driversMarker!!)
            }
            // Notified only after every enabled part is on the map.
            markerMovedListener?.onMarkerEvent(unitMarker)
        }
    }

    override fun removeUnitMarker(unitMarker: MapUnitMarker) {
        // A marker of another map engine holds no markers of this map.
        if (unitMarker !is UnitMarker) return
        val marker = unitMarker.marker
        if (marker is Marker) {
            marker.remove()
        }
        val nameMarker = unitMarker.nameMarker
        if (nameMarker is Marker) {
            nameMarker.remove()
        }
        val driversMarker = unitMarker.driversMarker
        if (driversMarker is Marker) {
            driversMarker.remove()
        }
        // Notified even when none of the markers was live.
        markerRemovedListener?.onData(unitMarker)
    }

    override fun setDriverLabelVisible(visible: Boolean) {
        this.isDriverLabelVisible = visible
    }

    /**
     * Registers the SDK callbacks, turns off compass and toolbar, and applies the night style.
     * googleMap is assigned before the ready listener runs so that listener can use the map, and
     * isMapReady is set afterwards.
     */
    private fun configureMap(map: GoogleMap) {
        map.setOnMapLoadedCallback { onMapLoaded() }
        map.setOnCameraMoveListener { onCameraChanged(map) }
        map.setOnMarkerClickListener { marker -> onMarkerClick(marker) }
        map.setOnMapClickListener { latLng -> onMapClick(latLng) }
        map.setOnMapLongClickListener { latLng -> onMapLongClick(latLng) }
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isMapToolbarEnabled = false
        map.setOnCameraMoveStartedListener { reason -> onCameraMoveStarted(reason) }
        try {
            val nightMode = activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            // In day mode a null style resets any style applied earlier; a missing raw resource is
            // printed and the current style stays.
            val style = if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                MapStyleOptions.loadRawResourceStyle(activity!!, R.raw.style_json)
            } else {
                null
            }
            map.setMapStyle(style)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        googleMap = map
        getMapOptions()?.onFinished()
        isMapReady = true
    }

    private fun initMapView(view: View) {
        // Resuming lets the map render; getMapAsync delivers the map on the main thread.
        mapView?.onResume()
        mapView?.getMapAsync { map ->
            configureMap(map)
        }
    }

    /**
     * Shared across controller instances, so the tile cache and overlays outlive a single view.
     * Inflating a fresh view in onCreateView drops the overlays.
     */
    companion object {
        /**
         * Opened lazily by loadTileLayer, closed and cleared in onDestroyView.
         */
        private var diskCache: DiskLruCache? = null
        /**
         * Written on an IO thread in loadTileLayer and read on the main thread by the setup job
         * after await.
         */
        private var tileProvider: TileProvider? = null
        /**
         * Replaced by addSessionLayer and removed by clearSessionLayer.
         */
        private var sessionTileOverlay: TileOverlay? = null
        /**
         * Stored by setZoomLimits together with the max level below.
         */
        private var minZoomLevel: Int? = null
        private var maxZoomLevel: Int? = null

        /**
         * Overlay of the uncached JALBERIX_MAPS provider.
         */
        private var primaryTileOverlay: TileOverlay? = null
        /**
         * Overlay of the shared, possibly cached, tileProvider for tile-based layers.
         */
        private var secondaryTileOverlay: TileOverlay? = null
    }

    /**
     * IO job that builds the tile provider; the setup job awaits it.
     */
    var mapLayerLoadJob: Deferred<Unit>? = null
        private set
    /**
     * Main-thread job that swaps overlays and the map type once the provider is ready.
     */
    private var mapLayerSetupJob: Job? = null

    private fun cancelMapLayerJobs() {
        // The load job checks ensureActive after taking the lock, so a load still waiting for the
        // lock is skipped. A cancelled setup job leaves the map untouched.
        if (mapLayerLoadJob?.isActive == true) {
            mapLayerLoadJob?.cancel()
        }
        if (mapLayerSetupJob?.isActive == true) {
            mapLayerSetupJob?.cancel()
        }
    }

    /**
     * Switches the base map: Google layers only change the map type, tile layers set type none and
     * add tile overlays. Every call clears the map first.
     */
    override fun showBaseLayer(
        mapLayer: MapLayerType,
        baseUrl: String,
        sessionId: String,
        userId: Long,
        canChangeAlpha: Boolean
    ) {
        val currentType = googleMap?.mapType
        val targetType = when (mapLayer) {
            MapLayerType.GOOGLE_MAPS_HYBRID -> GoogleMap.MAP_TYPE_HYBRID
            MapLayerType.GOOGLE_MAPS_SATELLITE -> GoogleMap.MAP_TYPE_SATELLITE
            MapLayerType.GOOGLE_MAPS_TERRAIN -> GoogleMap.MAP_TYPE_TERRAIN
            MapLayerType.GOOGLE_MAPS -> GoogleMap.MAP_TYPE_NORMAL
            else -> GoogleMap.MAP_TYPE_NONE
        }

        // clear removes every marker, polyline and overlay from the map even when the layer stays
        // the same, so callers must add what they show again; the overlay references in the
        // companion stay set.
        googleMap?.clear()

        // Reloads when there is no map, when the type changes, or when the current type is none;
        // all tile layers share type none, so picking any tile layer reloads, while picking the
        // current Google type only clears.
        if (currentType == null || currentType != targetType || currentType == GoogleMap.MAP_TYPE_NONE) {
            if (mapLayer == MapLayerType.OSM) {
                // For OSM the process-wide http.agent property is set, with OS name, version and
                // architecture appended; it applies to HTTP connections opened afterwards.
                val platform = "(" + System.getProperty("os.name") +
                        " / " + System.getProperty("os.version") +
                        " / " + System.getProperty("os.arch") + ")"
                if (AlertConfig.isEnabled) {
                    System.setProperty("http.agent", "com.example.mapclient/0.4.8 $platform")
                }
                System.setProperty("http.agent", "MapsTile Gen/1.2.1 $platform")
            }
            // Earlier jobs are cancelled first, so only the latest layer choice installs overlays.
            cancelMapLayerJobs()
            mapLayerLoadJob = GlobalScope.async(Dispatchers.IO) {
                // Locking on the companion means two loads never write the shared tileProvider at
                // once.
                synchronized(GoogleMapController) {
                    ensureActive()
                    loadTileLayer(mapLayer, baseUrl, sessionId, userId)
                }
            }
            // Overlays must be changed on the main thread, after the provider exists.
            mapLayerSetupJob = GlobalScope.launch(Dispatchers.Main) {
                mapLayerLoadJob?.await()
                try {
                    if (secondaryTileOverlay != null) {
                        secondaryTileOverlay?.remove()
                        secondaryTileOverlay = null
                    }
                    if (primaryTileOverlay != null) {
                        primaryTileOverlay?.remove()
                        primaryTileOverlay = null
                    }

                    // trafficEnabled, as last stored by setTrafficEnabled, is replayed here. The
                    // else branch below then passes false for tile layers.
                    googleMap?.isTrafficEnabled = trafficEnabled
                    // Tile layers turn traffic off, set type none and add their overlays; the
                    // primary overlay is added before the secondary.
                    when (mapLayer) {
                        MapLayerType.GOOGLE_MAPS_HYBRID -> googleMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
                        MapLayerType.GOOGLE_MAPS_SATELLITE -> googleMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
                        MapLayerType.GOOGLE_MAPS_TERRAIN -> googleMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
                        MapLayerType.GOOGLE_MAPS -> googleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                        else -> {
                            googleMap?.isTrafficEnabled = false
                            googleMap!!.mapType = GoogleMap.MAP_TYPE_NONE
                            if (mapLayer == MapLayerType.JALBERIX_MAPS) {
                                // isNormalMap set means 256 px tiles at density 1.
                                val provider = newTileProvider(mapLayer, baseUrl, sessionId, userId, true)
                                primaryTileOverlay = googleMap!!.addTileOverlay(TileOverlayOptions().tileProvider(provider))
                            }
                            if (tileProvider != null) {
                                secondaryTileOverlay = googleMap!!.addTileOverlay(
                                    TileOverlayOptions()
                                        .tileProvider(tileProvider!!)
                                )
                            }
                        }
                    }

                    // The second call sets the effective maximum, the layer's top zoom plus 0.999.
                    googleMap!!.setMaxZoomPreference(TileUrlProvider.getMaxZoom(mapLayer).toFloat())
                    googleMap!!.setMaxZoomPreference(TileUrlProvider.getMaxZoom(mapLayer) + 0.999f)
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds tile URLs from a template returned by TileUrlProvider, with placeholders in braces
     * filled per tile.
     */
    inner class LayerTileProvider(
        layer: MapLayerType,
        tileSizePx: Int,
        density: Float,
        private val baseUrl: String,
        sessionId: String,
        userId: Long
    ) :
        UrlTileProvider(tileSizePx, tileSizePx) {
        private val layer: MapLayerType
        private val urlBuilder: TileUrlProvider
        /**
         * Literal text alternating with placeholder names: "a/{Z}/{X}/{Y}.png" splits into "a/",
         * "Z", "/", "X", "/", "Y", ".png".
         */
        private val urlParts: List<String>

        override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
            val url = StringBuilder()
            url.append(urlBuilder.getTileBaseUrl(baseUrl))
            for (s in urlParts) {
                // Any one-character part equal to G, X, Y or Z is substituted; every other part is
                // copied as is.
                if (s.length == 1) {
                    // G is written as 17 minus the zoom, so zoom 5 gives 12; X, Y and Z are
                    // written as given.
                    when (s[0]) {
                        'G' -> {
                            // inverted zoom level
                            url.append(17 - zoom)
                            continue
                        }

                        'X' -> {
                            url.append(x)
                            continue
                        }

                        'Y' -> {
                            url.append(y)
                            continue
                        }

                        'Z' -> {
                            url.append(zoom)
                            continue
                        }
                    }
                }
                url.append(s)
            }
            try {
                // A malformed URL becomes an AssertionError, which is an Error, so catch blocks
                // for Exception do not stop it.
                return URL(url.toString())
            } catch (ex: MalformedURLException) {
                throw AssertionError(ex)
            }
        }

        /**
         * The template depends on session id, density and user id, so a new provider is needed
         * whenever any of them changes.
         */
        init {
            this.layer = layer
            urlBuilder = TileUrlProvider(layer)
            // Kotlin's split with limit 0 keeps all parts, including empty ones, which add nothing
            // to the URL.
            urlParts = Regex("\\{|\\}").split(
                urlBuilder.getTilePath(sessionId, density, userId),
                0
            )
        }
    }
}
