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
import events.getEventIcon
import layers.MapLayerType
import mapdata.EventMarker
import mapdata.EventMarkerData
import mapdata.GeoPoint
import mapdata.GeoRect
import mapdata.MapCameraPosition
import mapdata.TrackMapEventMarker
import mapdata.UnitEventType
import mapdata.UnitMarker
import app.map.ActionListener
import app.map.DataListener
import app.map.FinishedListener
import app.map.MapListener
import maps.MapMoveListener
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
import kotlinx.coroutines.launch
import app.velrator.VelraTor
import app.model.UnitModel
import utils.createOutlinedTextBitmap
import utils.dpToPx
import utils.dpToPxFloat
import utils.getBitmapFromDrawable
import utils.getColorCompat
import java.io.File
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

/**
 * Map controller behind MapListener. Factory methods return markers holding MarkerOptions;
 * showUnitMarker, setMarkerIcon, hideOverlay and the location and fitBounds methods add them and
 * store the live Marker in the same field.
 */
class GoogleMapController : ia.d_2(), MapListener {
    private var mapReadyListener: FinishedListener? = null
    var primaryMarkerListener: ResultListener? = null
        private set
    var secondaryMarkerListener: ResultListener? = null
        private set
    var mapClickListener: ZoomListener? = null
        private set
    var mapLongClickListener: TapListener? = null
        private set
    var zoomChangeListener: ActionListener? = null
        private set
    var cameraMoveListener: MapMoveListener? = null
        private set
    var cameraSettledListener: ReadyListener? = null
        private set
    var markerMovedListener: MarkerListener? = null
        private set
    var markerRemovedListener: DataListener? = null
        private set

    private var isNameLabelVisible = false
    private var isDriverLabelVisible = false
    private var isMapReady = false

    /**
     * 100 MiB, or 104,857,600 bytes.
     */
    private val diskCacheSizeBytes = 100L * 1024L * 1024L
    private var mapInteractive = true
    private var googleMap: ud.c_2? = null
    private var mapView: MapView? = null
    private var isMapLoaded = false
    private var pendingMarkers: List<UnitMarker>? = null
    private var isUserGesture = false
    private var trafficEnabled = false

    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    private var trackMarkers: MutableList<Marker>? = null

    private var lastZoom = -1f

    private fun toLatLngList(list: List<Position>): List<LatLng> {
        return list.map { LatLng(it.latitude, it.longitude) }
    }

    private fun buildEventMarker(event: UnitEvent): EventMarker {
        // event.from must have a non-null latitude and longitude even when the diffs replace them,
        // because these are read first.
        var lat = event.from!!.latitude!!
        var lng = event.from!!.longitude!!

        // Only THEFT and FUELING events with both diffs present use the diff coordinates.
        if ((UnitEventType.fromType(event.type) == UnitEventType.THEFT || UnitEventType.fromType(event.type) == UnitEventType.FUELING)
            && event.latDiff != null && event.lonDiff != null
        ) {
            lat = event.latDiff!!
            lng = event.lonDiff!!
        }

        return EventMarker(
            EventMarkerData(
                MarkerOptions()
                    .P(LatLng(lat, lng))
                    .icon(wd.c_2.fromBitmap(getEventIcon(q4()!!, event)))
            )
        )
    }

    private fun buildRouteMarker(event: UnitEvent, startEvent: UnitEvent): EventMarker {
        // The track must be non-empty; first() and last() throw on an empty list. Callers pass the
        // same event twice.
        val startPosition = startEvent.track.first()
        val endPosition = startEvent.track.last()
        val startMarker = MarkerOptions()
            .P(LatLng(startPosition.latitude, startPosition.longitude))
            .icon(wd.c_2.fromBitmap(getBitmapFromDrawable(q4()!!, R.drawable.ic_route_start)))
            .anchor(0.5f, 0.9f).apply {
                Q(false)
            }
        val endMarker = MarkerOptions()
            .P(LatLng(endPosition.latitude, endPosition.longitude))
            .icon(wd.c_2.fromBitmap(getBitmapFromDrawable(q4()!!, R.drawable.ic_route_finish)))
            .anchor(0.5f, 0.9f).apply {
                Q(false)
            }
        return EventMarker(
            marker = EventMarkerData(
                startMarker,
                endMarker,
                PolylineOptions()
                    .h(ContextCompat.getColor(q4()!!, R.color.background_critical))
                    .N(dpToPx(3f).toFloat())
                    .O(28f)
                    .m(true)
                    .addAll(toLatLngList(startEvent.track))
            )
        )
    }

    /**
     * Safe casts make this a no-op for overlays still holding options.
     */
    override fun showOverlay(eventMarker: EventMarker) {
        (eventMarker.marker.marker as? Marker)?.c()
        (eventMarker.marker.endMarker as? Marker)?.c()
        (eventMarker.marker.routePolyline as? Polyline)?.b()
        (eventMarker.marker.routePolylineOutline as? Polyline)?.b()
    }

    override fun hideOverlay(eventMarker: EventMarker) {
        val oldMarker = eventMarker.marker

        // Builders keep MarkerOptions and PolylineOptions in the EventMarkerData fields; this
        // replaces each with the live object the map returns. A second call on the same overlay
        // fails the MarkerOptions cast.
        val newTrackMarker = googleMap?.a(oldMarker.marker as MarkerOptions)
        newTrackMarker?.let { eventMarker.marker.marker = newTrackMarker }

        if (oldMarker.endMarker != null) {
            val newEndMarker = googleMap?.a(oldMarker.endMarker as MarkerOptions)
            eventMarker.marker.endMarker = newEndMarker!!
        }

        if (oldMarker.routePolyline != null) {
            val routePolylineData = oldMarker.routePolyline as PolylineOptions
            // The outline copies the route's points, using dpToPx(6f) and 26f where the route uses
            // dpToPx(3f).
            val outlineOptions = PolylineOptions()
                .h(ContextCompat.getColor(q4()!!, R.color.white))
                .N(dpToPx(6f).toFloat())
                .m(true)
                .O(26f)
                .addAll(routePolylineData.y())

            val routePolyline = googleMap?.b(routePolylineData)
            val routePolylineOutline = googleMap?.b(outlineOptions)

            eventMarker.marker.routePolyline = routePolyline
            eventMarker.marker.routePolylineOutline = routePolylineOutline
        }
    }

    private fun buildTripRouteMarker(event: UnitEvent): EventMarker {
        // Same non-empty track requirement as buildRouteMarker.
        val position = event.track.first()
        val position1 = event.track.last()
        val startMarker = MarkerOptions()
            .P(LatLng(position.latitude, position.longitude))
            .icon(wd.c_2.fromBitmap(getBitmapFromDrawable(q4()!!, R.drawable.ic_route_start)))
            .anchor(0.5f, 0.9f)
        val endMarker = MarkerOptions()
            .P(LatLng(position1.latitude, position1.longitude))
            .icon(wd.c_2.fromBitmap(getBitmapFromDrawable(q4()!!, R.drawable.ic_route_finish)))
            .anchor(0.5f, 0.9f)
        return EventMarker(
            marker = EventMarkerData(
                startMarker,
                endMarker,
                PolylineOptions()
                    .h(ContextCompat.getColor(q4()!!, R.color.event_track))
                    .N(dpToPx(3f).toFloat())
                    .O(27f)
                    .m(true)
                    .addAll(toLatLngList(event.track))
            )
        )
    }

    private fun buildLabelMarkerOptions(
        text: String,
        lat: Double,
        lng: Double,
        isOffline: Boolean,
        anchorU: Float,
        anchorV: Float
    ): MarkerOptions {
        val currentNightMode = q4()!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // In night mode, for the values 1, 4 and 2, the label outline uses unit_name_dark_outline;
        // everywhere else it is white.
        val textShadowColor = if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            when (googleMap?.h()) {
                1, 4, 2 -> getColorCompat(q4()!!, R.color.unit_name_dark_outline)
                else -> Color.WHITE
            }
        } else Color.WHITE
        val displayMetrics = q4()!!.resources.displayMetrics
        val icon = wd.c_2.fromBitmap(
            createOutlinedTextBitmap(
                text,
                displayMetrics.density,
                getColorCompat(q4()!!, R.color.colorPrimary),
                textShadowColor
            )
        )
        return MarkerOptions()
            .P(LatLng(lat, lng))
            .anchor(anchorU, anchorV)
            .S(if (isOffline) 27f else 26f)
            .icon(icon)
    }

    private fun newTileProvider(
        layer: MapLayerType,
        server: String,
        apiKey: String = "",
        sessionId: Long = 0L,
        isNormalMap: Boolean = false
    ): wd.x_2 {
        // Tiles scale with screen density: at density 2.0, tiles are 512 px, and the density goes
        // into the URL template. Without resources, or for isNormalMap, a plain 256 px tile at
        // density 1 is used.
        return if (F4() != null && !isNormalMap) {
            val density = F4()!!.displayMetrics.density
            LayerTileProvider(
                layer,
                (256 * density).toInt(),
                density,
                server,
                apiKey,
                sessionId
            )
        } else {
            LayerTileProvider(
                layer,
                256,
                1f,
                server,
                apiKey,
                sessionId
            )
        }
    }

    private fun onCameraChanged(map: ud.c_2) {
        val position = map.cameraPosition

        // lastZoom starts at -1, so the first camera event always fires the zoom listener.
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

        // The settled listener fires once per move started with reason 1, then the flag resets.
        if (isUserGesture) {
            isUserGesture = false
            cameraSettledListener?.onReady()
        }
    }

    private fun onMarkerClick(marker: Marker): Boolean {
        primaryMarkerListener?.onResult(marker.b())
        secondaryMarkerListener?.onResult(marker.b())
        // Both listeners get the same value, and returning true reports the click as handled.
        return true
    }

    private fun onCameraMoveStarted(i: Int) {
        if (i == 1) {
            isUserGesture = true
        }
    }

    private fun loadTileLayer(layer: MapLayerType, serverUrl: String, apiKey: String, sessionId: Long) {
        tileProvider = newTileProvider(layer, serverUrl, apiKey, sessionId)
        // The disk cache lives in the companion and is opened once for all instances. If opening
        // fails, the uncached provider is used as is.
        if (diskCache == null) {
            diskCache = openDiskCache(q4()!!.applicationContext)
        }
        if (diskCache != null) {
            // Cached tiles are keyed by layer.name, so layers do not share entries.
            tileProvider = DiskCacheTileProvider(
                layer.name,
                tileProvider!!,
                diskCache!!
            )
        }
    }

    private fun onMapLoaded() {
        isMapLoaded = true
        // pendingMarkers is cleared before the replay, because removeMarkers may defer again and
        // store the same list; clearing afterwards would wipe that.
        val pending = pendingMarkers
        pendingMarkers = null
        if (pending != null) {
            removeMarkers(pending)
        }
    }

    private fun onMapClick(latLng: LatLng) {
        // The zoom is truncated, so 15.7 is reported as 15; with no map it is 0.
        val zoom = googleMap?.cameraPosition?.zoom?.toInt() ?: 0
        mapClickListener?.onMapClick(latLng.latitude, latLng.longitude, zoom)
    }

    private fun onMapLongClick(latLng: LatLng) {
        val zoom = googleMap?.cameraPosition?.zoom?.toInt() ?: 0
        mapLongClickListener?.onMapLongClick(latLng.latitude, latLng.longitude, zoom)
    }

    override fun addUnitMarker(unitEvent: UnitEvent): TrackMapEventMarker {
        val unitMarker = TrackMapEventMarker.fromEvent(unitEvent)
        val markerOptions = MarkerOptions()
            .P(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
            .S(26f)
            .flat(true)
        unitMarker.marker = markerOptions
        return unitMarker
    }

    override fun removeMarker(obj: TrackMapEventMarker) {
        val marker = obj.marker
        if (marker is Marker) {
            marker.c()
        }
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean) {
        val metrics = DisplayMetrics()
        q4()!!.windowManager.defaultDisplay.getMetrics(metrics)

        val height = metrics.heightPixels - bottom - top
        val width = metrics.widthPixels - right - left
        // Padding that leaves less than 80 dp in either dimension is ignored. Example: on a 1920
        // px screen, top 200 and bottom 1700 leave 20 px.
        if (height < dpToPx(80f) || width < dpToPx(80f)) return
        if (animate) {
            // The camera position captured before the padding change is reapplied afterwards, so
            // the target stays put instead of shifting with the new padding.
            if (googleMap?.cameraPosition != null) {
                val position = googleMap!!.cameraPosition
                googleMap?.v(left, top, right, bottom)
                val bounds = ud.b_2.newCameraPosition(position)
                googleMap?.k(bounds)
            }
        } else {
            googleMap?.v(left, top, right, bottom)
        }
    }

    override fun addOverlay(overlay: EventMarker) {
        val dummyStart = overlay.marker.marker
        // Overlays whose marker is still MarkerOptions, meaning never added through hideOverlay,
        // are ignored.
        if (dummyStart !is Marker) return

        // A lone marker centres at zoom 16. With an end marker, the start, end and every route
        // point form the bounds.
        val bounds = if (overlay.marker.endMarker == null) {
            ud.b_2.newLatLngZoom(dummyStart.a(), 16f)
        } else {
            val dummyEnd = overlay.marker.endMarker
            if (dummyEnd !is Marker) return

            val builder = LatLngBounds.a_2()
            builder.b(dummyStart.a())
            builder.b(dummyEnd.a())

            val points = overlay.marker.routePolyline
            if (points != null) {
                for (point in (points as Polyline).points) {
                    builder.b(point)
                }
            }
            val padding = F4()!!.getDimension(R.dimen.center_on_map_padding).toInt()

            var bounds = ud.b_2.newLatLngBounds(builder.build(), padding)

            val position = googleMap?.cameraPosition
            try {
                googleMap?.k(bounds)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // camera position the bounds would give, then restore the old one
            val fittedPosition = googleMap?.cameraPosition
            googleMap?.k(ud.b_2.newLatLngZoom(position!!.target, position.zoom))
            // The fitted zoom is capped at 16. A short route whose fit would give, say, 18 is
            // shown at 16 around the fitted target.
            if (fittedPosition!!.zoom > 16f) {
                bounds = ud.b_2.newLatLngZoom(fittedPosition.target, 16f)
            }
            bounds
        }
        try {
            googleMap?.d(bounds)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setLayerOptions(listener: ReadyListener?) {
        this.cameraSettledListener = listener
    }

    override fun createLocationMarker(location: Location, bitmap: Bitmap): UnitMarker {
        // The id is -1 and the name fields are empty. Unlike the other factories, this marker is
        // added to the map immediately.
        val unitMarker = UnitMarker(-1L, location.latitude, location.longitude, "", "")
        val markerOptions = MarkerOptions().P(LatLng(unitMarker.latitude, unitMarker.longitude))
            .icon(wd.c_2.fromBitmap(bitmap))
            .anchor(0.5f, 0.5f)
            .S(27f)
            .flat(true)
        unitMarker.marker = googleMap?.a(markerOptions)
        return unitMarker
    }

    override fun setCompassVisible(isVisible: Boolean) {
        this.mapInteractive = isVisible
        googleMap?.j()?.b(isVisible)
        googleMap?.j()?.d(isVisible)
        mapView?.isClickable = isVisible
    }

    override fun fitBounds(startPoint: GeoPoint, endPoint: GeoPoint, place: Boolean) {
        // When place is true, only a centred start marker is added and endMarker keeps its
        // previous value.
        if (place) {
            val startMarkerOptions = MarkerOptions()
                .P(LatLng(startPoint.latitude, startPoint.longitude))
                .icon(wd.c_2.fromBitmap(getBitmapFromDrawable(q4()!!, R.drawable.ic_track_start_stop)))
                .S(27f)
                .anchor(0.5f, 0.5f)
            startMarker = googleMap?.a(startMarkerOptions)
        } else {
            val startMarkerOptions = MarkerOptions()
                .P(LatLng(startPoint.latitude, startPoint.longitude))
                .icon(wd.c_2.fromBitmap(getBitmapFromDrawable(q4()!!, R.drawable.ic_route_start)))
                .S(27f)
                .anchor(0.5f, 0.9f)
            val endMarkerOptions = MarkerOptions()
                .P(LatLng(endPoint.latitude, endPoint.longitude))
                .icon(wd.c_2.fromBitmap(getBitmapFromDrawable(q4()!!, R.drawable.ic_route_finish)))
                .S(27f)
                .anchor(0.5f, 0.9f)
            startMarker = googleMap?.a(startMarkerOptions)
            endMarker = googleMap?.a(endMarkerOptions)
        }
    }

    fun openDiskCache(c: Context): po.a_2? {
        return try {
            po.a_2.k1(
                File(c.externalCacheDir, "tiles"), 1, 3,
                diskCacheSizeBytes
            )
        } catch (e: Exception) {
            Log.e("TAG", "Couldn't open disk cache.")
            // Null means tiles are served without a disk cache.
            null
        }
    }

    override fun scrollBy(min: Int, max: Int) {
        googleMap?.o(min.toFloat())
        googleMap?.n(max.toFloat() + 0.999f)
        // The Int limits are stored, while the value passed for the maximum is max + 0.999; for
        // example, 18 gives 18.999.
        minZoomLevel = min
        maxZoomLevel = max
    }

    override fun showInfoDialog(server: String, apiKey: String) {
        clearSessionLayer()
        setMapTitle(server, apiKey)
    }

    override fun setCameraMode(navigatorTool: VelraTor) {
        val mapPolyline = navigatorTool.polylineGroup as? PolylineGroup
        mapPolyline?.polylines?.forEach { polyline ->
            polyline.b()
        }
    }

    override fun getZoom2(): Float {
        return googleMap?.cameraPosition?.zoom ?: 0f
    }

    override fun setMarkerSelected(myLocationMarker: UnitMarker, isSelected: Boolean) {
        val position = googleMap!!.cameraPosition
        val cameraPosition = CameraPosition(
            LatLng(myLocationMarker.latitude, myLocationMarker.longitude),
            if (isSelected) 16f else position.zoom,
            position.tilt,
            position.bearing
        )
        val bounds = ud.b_2.newCameraPosition(cameraPosition)
        googleMap?.k(bounds)
    }

    override fun createClusterMarker(unitModel: UnitModel, isZoomedOut: Boolean): UnitMarker {
        val unitMarker = UnitMarker.fromUnit(unitModel)
        val zIndex = if (isZoomedOut) 27f else 26f
        val markerOptions = MarkerOptions()
            .P(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
            .S(zIndex)
            .flat(true)
        unitMarker.marker = markerOptions

        val nameMarkerOptions = try {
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
        // Without drivers, no drivers label is built and driversMarker keeps its previous value.
        if (drivers.isNullOrEmpty()) return unitMarker
        val driverMarkerOptions = try {
            // One driver shows that name. Several show the count plus the map_drivers string, for
            // example "3 " followed by that text.
            val driverText = if (drivers.size == 1) {
                drivers.first()
            } else {
                drivers.size.toString() + " " + q4()?.getString(R.string.map_drivers)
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

    override fun createUnitOverlay(event: UnitEvent): EventMarker {
        // TRIP and TOTAL draw the route in the event_track colour, SPEEDING in
        // background_critical, and every other type gets a single point marker.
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
        // Requires a ready map; with googleMap null, the !! throws.
        return googleMap?.i()?.c(LatLng(latitude, longitude))!!
    }

    override fun animateCamera(velraTor: VelraTor, mainColor: Int, borderColor: Int) {
        val map = googleMap
        // Traces are drawn only at zoom 13 or closer. An empty segment list leaves
        // velraTor.polylineGroup unchanged.
        if (map == null || map.cameraPosition.zoom < 13f) return

        val dimen = 6f
        val dimension = 3f
        val alphaStep = 17
        val polylineGroup = mutableListOf<Polyline>()
        // Each segment's border and main lines share one alpha, which drops by 17 per segment:
        // 255, 238, 221, and so on, reaching 0 at the 16th segment.
        var alpha = 255

        for ((_, points) in velraTor.segments) {
            val polylineBorder = PolylineOptions()
                .N(dpToPxFloat(dimen))
                .h(ColorUtils.setAlphaComponent(borderColor, alpha))
                .O(26f)
                .m(true)
                .addAll(points.map { LatLng(it.latitude, it.longitude) })

            val polylineMain = PolylineOptions()
                .N(dpToPxFloat(dimension))
                .h(ColorUtils.setAlphaComponent(mainColor, alpha))
                .O(27f)
                .m(true)
                .addAll(points.map { LatLng(it.latitude, it.longitude) })

            alpha -= alphaStep

            googleMap?.b(polylineBorder)?.let { border ->
                polylineGroup.add(border)
            }

            googleMap?.b(polylineMain)?.let { main ->
                polylineGroup.add(main)
            }
        }

        if (polylineGroup.isNotEmpty()) {
            velraTor.polylineGroup = PolylineGroup(polylineGroup)
        }
    }

    override fun removeMarkers(units: List<UnitMarker>) {
        val r = F4() ?: return
        val map = googleMap ?: return
        if (units.isEmpty()) return
        // Fitting LatLngBounds with padding needs a laid-out map of nonzero size. Until then only
        // the latest list is kept, and onMapLoaded replays it.
        if (!isMapLoaded || mapView?.width == 0 || mapView?.height == 0) {
            pendingMarkers = units
            return
        }
        val bounds = LatLngBounds.a_2()
        units.forEach { unit ->
            bounds.b(LatLng(unit.latitude, unit.longitude))
        }
        val padding = r.getDimension(R.dimen.center_on_map_padding).toInt()
        try {
            val builtBounds = bounds.build()
            val center = builtBounds.center

            val results = FloatArray(1)
            android.location.Location.distanceBetween(
                builtBounds.a.latitude,
                builtBounds.a.longitude,
                builtBounds.b.latitude,
                builtBounds.b.longitude,
                results
            )

            // results[0] is in metres. A single unit, or units less than 50 m apart, gives bounds
            // too small to fit, so the map centres at zoom 16 instead.
            if (results[0] < 50) {
                map.d(ud.b_2.newLatLngZoom(center, 16f))
            } else {
                var update = ud.b_2.newLatLngBounds(builtBounds, padding)
                map.e(update, object : ud.c_2.a_2 {
                    override fun onCancel() {}

                    // After the bounds fit completes, the zoom is capped at 16, so two nearby
                    // units never end up closer than that.
                    override fun a() {
                        if (map.cameraPosition.zoom > 16f) {
                            update = ud.b_2.zoomTo(16f)
                            googleMap?.d(update)
                        }
                    }
                })
            }
        } catch (_: Exception) {}
    }

    override fun setRouteListener(listener: ResultListener?) {
        this.primaryMarkerListener = listener
    }

    override fun createMarker(lat: Double, lng: Double): TrackMapEventMarker {
        val unitMarker = TrackMapEventMarker.create(lat, lng)
        val markerOptions = MarkerOptions()
            .P(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
        unitMarker.marker = markerOptions
        return unitMarker
    }

    override fun clearMap() {
        startMarker?.f(true)
        endMarker?.f(true)
        trackMarkers?.forEach {
            it.f(true)
        }
    }

    override fun setMapTitle(server: String, apiKey: String) {
        // Only one session overlay exists at a time; the previous one is removed first.
        sessionTileOverlay?.let {
            sessionTileOverlay?.a()
            sessionTileOverlay = null
        }
        val tileProvider = newTileProvider(MapLayerType.JALBERIX_RENDER,
            server, apiKey)
        sessionTileOverlay = googleMap!!.c(
            wd.w_2()
                .p(tileProvider)
                .r(25f))
    }

    override fun setLocationListener(listener: ResultListener?) {
        this.secondaryMarkerListener = listener
    }

    override fun U4(view: View) {
        super.U4(view)
        (q4() as MainActivity).getViewsByTag()[getControllerKey()] = setOf(view)
    }

    override fun highlightMarker(trackMapEventMarker: TrackMapEventMarker) {
        startMarker?.f(false)
        endMarker?.f(false)
        trackMarkers?.forEach {
            it.f(false)
        }

        val marker = trackMapEventMarker.marker
        if (marker is Marker) {
            val bounds = ud.b_2.newLatLngZoom(marker.a(), 16f)
            try {
                googleMap?.d(bounds)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun setTrafficEnabled(enabled: Boolean) {
        this.isNameLabelVisible = enabled
    }

    override fun onTrackingCleared() {
        cancelMapLayerJobs()
    }

    override fun c5(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The view is cached in MainActivity under getControllerKey and reused across view
        // recreation.
        val savedView = (q4() as MainActivity).getViewsByTag()[getControllerKey()] as Set<View>?
        var view = savedView?.firstOrNull()

        if (view == null) {
            view = inflater.inflate(R.layout.controller_google_map, container, false)
            // A freshly inflated map has none of the old overlays, so the shared references are
            // released.
            if (secondaryTileOverlay != null) {
                secondaryTileOverlay?.a()
                secondaryTileOverlay = null
            }
            if (primaryTileOverlay != null) {
                primaryTileOverlay?.a()
                primaryTileOverlay = null
            }
            mapView = view.findViewById(R.id.mapView)
            mapView?.b(null)
        } else {
            // An Android view can have only one parent, so the reused view is detached before it
            // is returned.
            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
                view.requestLayout()
            }
            mapView = view.findViewById(R.id.mapView)
        }
        initMapView(view!!)
        return view
    }

    override fun setZoom(zoom: Float) {
        googleMap?.cameraPosition?.let {
            val position = CameraPosition.a_2()
                .c(it.target)
                .e(it.zoom)
                .a(zoom)
                .d(0f)
                .b()
            googleMap?.d(ud.b_2.newCameraPosition(position))
        }
    }

    override fun e5(view: View) {
        (q4() as MainActivity).getViewsByTag()[getControllerKey()] = setOf(view)
        // Closing the cache and nulling it means the next loadTileLayer reopens it. A failed close
        // leaves the reference in place.
        diskCache?.let {
            try {
                it.close()
                diskCache = null
            } catch (ignored: IOException) { }
        }
        super.e5(view)
    }

    override fun setMarkerIcon(trackMapEventMarker: TrackMapEventMarker, bitmap: Bitmap) {
        val markerOptions = MarkerOptions()
            .P(LatLng(trackMapEventMarker.latitude, trackMapEventMarker.longitude))
            .anchor(0.5f, 0.5f)
        trackMapEventMarker.marker = markerOptions
        val dummy = trackMapEventMarker.marker ?: return
        if (dummy !is MarkerOptions) return
        val options = dummy
        options.icon(wd.c_2.fromBitmap(bitmap))
        options.S(26f)
        val marker = googleMap?.a(options)
        marker!!.e(trackMapEventMarker.id)
        trackMapEventMarker.marker = marker
    }

    override fun getCameraPosition(): MapCameraPosition {
        val cameraPosition = MapCameraPosition()
        val position = googleMap?.cameraPosition
        // Before the map is ready, a default MapCameraPosition is returned.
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
        val region = googleMap?.i()?.b()
        // Same requirement as toScreenPoint.
        val latLngBounds = region!!.e
        return GeoRect(
            GeoPoint(latLngBounds.a.latitude, latLngBounds.a.longitude),
            GeoPoint(latLngBounds.b.latitude, latLngBounds.b.longitude)
        )
    }

    override fun getMapOptions(): FinishedListener? {
        return mapReadyListener
    }

    override fun setMapOptions(listener: FinishedListener?) {
        mapReadyListener = listener
    }

    override fun fromScreenPoint(f: Float, f2: Float): GeoPoint? {
        // Screen coordinates are truncated toward zero: 10.9 becomes 10.
        val latLng: LatLng? = googleMap?.i()?.a(android.graphics.Point(f.toInt(), f2.toInt()))
        return if (latLng != null) {
            GeoPoint(latLng.latitude, latLng.longitude)
        } else {
            null
        }
    }

    override fun setMarkerVisible(myLocationMarker: UnitMarker, isVisible: Boolean) {
        if (isVisible) {
            // The zoom goes to 16 first, and then the camera centres on the marker.
            googleMap?.k(ud.b_2.zoomTo(16f))
        }
        val update = ud.b_2.b(
            LatLng(myLocationMarker.latitude, myLocationMarker.longitude))
        googleMap?.k(update)
    }

    override fun addMarkerListener(listener: MarkerListener?) {
        this.markerMovedListener = listener
    }

    override fun setMarkerPosition(myLocationMarker: UnitMarker, coordinates: Pair<Double, Double>) {
        val backgroundMarker = myLocationMarker.marker
        // The moved listener fires only when the main marker is live. Labels still holding options
        // are left where they were built.
        if (backgroundMarker != null && backgroundMarker is Marker) {
            backgroundMarker.d(
                LatLng(
                    coordinates.first.toDouble(),
                    coordinates.second.toDouble()
                )
            )
            markerMovedListener?.onMarkerMoved(myLocationMarker)
        }
        val iconMarker = myLocationMarker.nameMarker
        if (iconMarker != null && iconMarker is Marker) {
            iconMarker.d(LatLng(coordinates.first.toDouble(), coordinates.second.toDouble()))
        }
        val nameMarker = myLocationMarker.driversMarker
        if (nameMarker != null && nameMarker is Marker) {
            nameMarker.d(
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

    override fun setMapInteractive(enable: Boolean) {
        val currentMapType = googleMap?.h()
        // With no map, traffic is remembered as off.
        if (currentMapType == null) {
            trafficEnabled = false
            return
        }
        googleMap?.w(enable)
        trafficEnabled = enable
    }

    override fun setMapGestureListener(listener: ActionListener?) {
        this.zoomChangeListener = listener
    }

    override fun animateToRegion(rect: GeoRect, padding: Int) {
        val metrics = DisplayMetrics()
        q4()!!.windowManager.defaultDisplay.getMetrics(metrics)

        // The padding is subtracted once per dimension, and the same 80 dp minimum applies as in
        // setPadding.
        val height = metrics.heightPixels - padding
        val width = metrics.widthPixels - padding
        if (height < dpToPx(80f) || width < dpToPx(80f)) return

        val bounds = LatLngBounds(
            LatLng(rect.southWest.latitude, rect.southWest.longitude),
            LatLng(rect.northEast.latitude, rect.northEast.longitude)
        )
        try {
            googleMap?.d(ud.b_2.newLatLngBounds(bounds, padding))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getControllerKey(): String {
        // Falls back to "Controller", so every such controller shares a single cached view.
        return E4()?.E4()?.javaClass?.name
            ?: "Controller"
    }

    override fun setCameraListener(listener: DataListener?) {
        this.markerRemovedListener = listener
    }

    override fun createUnitMarker(lat: Double, lng: Double): UnitMarker {
        val unitMarker = UnitMarker.create(lat, lng)
        val markerOptions = MarkerOptions()
            .P(LatLng(unitMarker.latitude, unitMarker.longitude))
            .anchor(0.5f, 0.5f)
        unitMarker.marker = markerOptions
        return unitMarker
    }

    override fun setCameraPosition(mapCameraPosition: MapCameraPosition) {
        if (googleMap?.cameraPosition != null) {
            val position = CameraPosition.a_2()
                .c(LatLng(mapCameraPosition.latitude, mapCameraPosition.longitude))
                .e(mapCameraPosition.zoom)
                .a(mapCameraPosition.bearing)
                .d(0f)
                .b()
            googleMap?.d(ud.b_2.newCameraPosition(position))
        }
    }

    override fun updateLocationMarker(myLocationMarker: UnitMarker, currentLocation: Location): UnitMarker {
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude
        val marker = myLocationMarker.marker
        if (marker != null && marker is Marker) {
            marker.d(LatLng(currentLocation.latitude, currentLocation.longitude))
        }
        return myLocationMarker
    }

    override fun clearSessionLayer() {
        if (sessionTileOverlay != null) {
            sessionTileOverlay!!.a()
            sessionTileOverlay = null
        }
    }

    override fun showUnitMarker(unitMarker: UnitMarker, bitmap: Bitmap) {
        // trackMarkers is replaced on every call, so clearMap and highlightMarker only reach
        // markers added by the most recent showUnitMarker.
        trackMarkers = ArrayList()
        val options = unitMarker.marker
        // Only markers still holding MarkerOptions are added; a marker already shown is skipped,
        // along with its labels and the listener call.
        if (options != null && options is MarkerOptions) {
            options.icon(wd.c_2.fromBitmap(bitmap))
            options.S(if (unitMarker.isSelected) 27f else 26f)
            val marker = googleMap?.a(options)
            marker!!.e(unitMarker.id)
            unitMarker.marker = marker
            trackMarkers?.add(marker)

            if (unitMarker.nameMarker is MarkerOptions && isNameLabelVisible) {
                val nameMarker = googleMap?.a(unitMarker.nameMarker as MarkerOptions)
                unitMarker.nameMarker = nameMarker
                trackMarkers?.add(nameMarker!!)
            }

            val driversOptions = unitMarker.driversMarker
            if (driversOptions is MarkerOptions && isDriverLabelVisible) {
                // the drivers label goes above the name label when that one is shown
                if (isNameLabelVisible) {
                    driversOptions.anchor(0.5f, -2.8f)
                } else {
                    driversOptions.anchor(0.5f, -1.8f)
                }
                val driversMarker = googleMap?.a(driversOptions)
                unitMarker.driversMarker = driversMarker
                trackMarkers?.add(driversMarker!!)
            }
            markerMovedListener?.onMarkerMoved(unitMarker)
        }
    }

    override fun removeUnitMarker(unitMarker: UnitMarker) {
        val marker = unitMarker.marker
        if (marker is Marker) {
            marker.c()
        }
        val nameMarker = unitMarker.nameMarker
        if (nameMarker is Marker) {
            nameMarker.c()
        }
        val driversMarker = unitMarker.driversMarker
        if (driversMarker is Marker) {
            driversMarker.c()
        }
        markerRemovedListener?.onMarkerRemoved(unitMarker)
    }

    override fun setDriverLabelVisible(visible: Boolean) {
        this.isDriverLabelVisible = visible
    }

    private fun configureMap(map: ud.c_2) {
        map.s { onMapLoaded() }
        map.p { onCameraChanged(map) }
        map.u { marker -> onMarkerClick(marker) }
        map.r { latLng -> onMapClick(latLng) }
        map.t { latLng -> onMapLongClick(latLng) }
        map.j().a(false)
        map.j().c(false)
        map.q { reason -> onCameraMoveStarted(reason) }
        try {
            val nightMode = q4()!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            // A style is loaded only in night mode; day mode passes null.
            val style = if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                wd.h_2.g(q4()!!, R.raw.style_json)
            } else {
                null
            }
            map.l(style)
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
        // googleMap is set only after the listeners and style are installed, and the ready
        // listener runs after that, so it can use the map.
        googleMap = map
        getMapOptions()?.onReady()
        isMapReady = true
    }

    private fun initMapView(view: View) {
        mapView?.c()
        mapView?.a { map ->
            configureMap(map)
        }
    }

    /**
     * Shared across controller instances, so the tile cache and overlays outlive a single view.
     * Inflating a fresh view in c5 drops the overlays.
     */
    companion object {
        private var diskCache: po.a_2? = null
        private var tileProvider: wd.x_2? = null
        private var sessionTileOverlay: wd.v_2? = null
        private var minZoomLevel: Int? = null
        private var maxZoomLevel: Int? = null

        private var primaryTileOverlay: wd.v_2? = null
        private var secondaryTileOverlay: wd.v_2? = null
    }

    var mapLayerLoadJob: Deferred<Unit>? = null
        private set
    private var mapLayerSetupJob: Job? = null

    private fun cancelMapLayerJobs() {
        if (mapLayerLoadJob?.isActive == true) {
            mapLayerLoadJob?.cancel()
        }
        if (mapLayerSetupJob?.isActive == true) {
            mapLayerSetupJob?.cancel()
        }
    }

    override fun showNotification(
        mapLayer: MapLayerType,
        baseUrl: String,
        sessionId: String,
        i: Long,
        canChangeAlpha: Boolean
    ) {
        val currentType = googleMap?.h()
        val targetType = when (mapLayer) {
            MapLayerType.GOOGLE_MAPS_HYBRID -> 4
            MapLayerType.GOOGLE_MAPS_SATELLITE -> 2
            MapLayerType.GOOGLE_MAPS_TERRAIN -> 3
            MapLayerType.GOOGLE_MAPS -> 1
            else -> 0
        }

        googleMap?.f()

        // Every layer outside the four mapped types gets targetType 0, and currentType 0 always
        // forces a reload. Switching between two such tile layers therefore never counts as a
        // match.
        if (currentType == null || currentType != targetType || currentType == 0) {
            if (mapLayer == MapLayerType.OSM) {
                val platform = "(" + System.getProperty("os.name") +
                        " / " + System.getProperty("os.version") +
                        " / " + System.getProperty("os.arch") + ")"
                // http.agent is a process-wide system property; it applies to HttpURLConnection
                // requests that do not set their own User-Agent.
                if (AlertConfig.isEnabled()) {
                    System.setProperty("http.agent", "com.example.mapclient/0.4.8 $platform")
                }
                System.setProperty("http.agent", "MapsTile Gen/1.2.1 $platform")
            }
            // Any running load or setup is cancelled first, so an older setup cannot install
            // overlays for a layer that has since been replaced.
            cancelMapLayerJobs()
            // loadTileLayer opens the disk cache and writes the shared tileProvider, so it runs on
            // the IO dispatcher.
            mapLayerLoadJob = GlobalScope.async(Dispatchers.IO) {
                loadTileLayer(mapLayer, baseUrl, sessionId, i)
            }
            // Map calls run on Main, and only after the load job finishes, so tileProvider read
            // below is the one just built.
            mapLayerSetupJob = GlobalScope.launch(Dispatchers.Main) {
                mapLayerLoadJob?.await()
                try {
                    // Old overlays are removed before new ones are added; otherwise layers from
                    // earlier calls would stack up.
                    if (secondaryTileOverlay != null) {
                        secondaryTileOverlay?.a()
                        secondaryTileOverlay = null
                    }
                    if (primaryTileOverlay != null) {
                        primaryTileOverlay?.a()
                        primaryTileOverlay = null
                    }

                    // trafficEnabled, as last stored by setMapInteractive, is replayed here. The
                    // else branch below then passes false for tile layers.
                    googleMap?.w(trafficEnabled)
                    when (mapLayer) {
                        MapLayerType.GOOGLE_MAPS_HYBRID -> googleMap!!.m(4)
                        MapLayerType.GOOGLE_MAPS_SATELLITE -> googleMap!!.m(2)
                        MapLayerType.GOOGLE_MAPS_TERRAIN -> googleMap!!.m(3)
                        MapLayerType.GOOGLE_MAPS -> googleMap!!.m(1)
                        else -> {
                            googleMap?.w(false)
                            googleMap!!.m(0)
                            // This layer gets two overlays: a primary one from an unscaled 256 px
                            // provider (isNormalMap = true) and a secondary one from the shared,
                            // possibly disk-cached provider.
                            if (mapLayer == MapLayerType.JALBERIX_MAPS) {
                                val provider = newTileProvider(mapLayer, baseUrl, sessionId, i, true)
                                primaryTileOverlay = googleMap!!.c(wd.w_2().p(provider))
                            }
                            if (tileProvider != null) {
                                secondaryTileOverlay = googleMap!!.c(
                                    wd.w_2()
                                        .p(tileProvider!!)
                                )
                            }
                        }
                    }

                    googleMap!!.n(TileUrlProvider.getMaxZoom(mapLayer).toFloat())
                    // The value passed last is the layer's max zoom plus 0.999; for example, 18
                    // gives 18.999.
                    googleMap!!.n(TileUrlProvider.getMaxZoom(mapLayer) + 0.999f)
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }
        }
    }

    inner class LayerTileProvider(
        layer: MapLayerType,
        tileSizePx: Int,
        density: Float,
        private val baseUrl: String,
        sessionId: String,
        mapStyle: Long
    ) :
        wd.y_2(tileSizePx, tileSizePx) {
        private val layer: MapLayerType
        private val urlBuilder: TileUrlProvider
        private val urlParts: List<String>

        override fun b(x: Int, y: Int, zoom: Int): URL {
            val url = StringBuilder()
            url.append(urlBuilder.formatBaseUrl(baseUrl))
            for (s in urlParts) {
                // Each brace-delimited template piece of length one is checked for a placeholder:
                // G, X, Y or Z is replaced by a tile value, and any other piece is appended
                // unchanged. Example: with base "b" and template "/{Z}/{X}/{Y}.png", the split
                // gives "/", "Z", "/", "X", "/", "Y", ".png"; for x=3, y=5, zoom=4 the result is
                // "b/4/3/5.png". For G at zoom 4, 17 - 4 gives 13.
                if (s.length == 1) {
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
                return URL(url.toString())
            } catch (ex: MalformedURLException) {
                // AssertionError is an Error, not an Exception, so the catch (Exception) blocks
                // around camera and layer code do not absorb it.
                throw AssertionError(ex)
            }
        }

        init {
            this.layer = layer
            urlBuilder = TileUrlProvider(layer)
            // Splitting on either brace turns the template into alternating literal and
            // placeholder pieces. Empty pieces from adjacent braces have length zero, so they
            // append nothing.
            urlParts = Regex("\\{|\\}").split(
                urlBuilder.buildUrlTemplate(sessionId, density, mapStyle),
                0
            )
        }
    }
}
