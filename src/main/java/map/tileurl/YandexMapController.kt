/*
 * A fragment that implements the app's MapListener interface on a Yandex MapKit MapView. It draws
 * and removes placemarks and polylines for units, events, routes and traces, moves the camera, and
 * passes taps and camera changes to listeners stored by the interface's setter methods.
 * onCreateView initializes MapKit and inflates the view, and initMap then installs the camera and
 * input listeners; starting and stopping MapKit is paired with the view's own start and stop.
 * Marker objects from the shared entities package are cast to this engine's marker types, whose
 * placemark fields hold the MapKit objects. Zoom limits, the traffic layer and the session tile
 * layer live in the companion object, so every instance shares them.
 */
package map.tileurl

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import app.base.BaseFragment
import app.list.toBitmap
import app.list.createOutlinedTextBitmap
import app.list.dpToPx
import app.list.dpToPxFloat
import app.list.getColorCompat
import app.map.ActionListener
import app.map.DataListener
import app.map.FinishedListener
import app.map.MapListener
import app.map.MapMoveListener
import app.map.MarkerListener
import app.map.ReadyListener
import app.map.ResultListener
import app.map.TapListener
import app.map.ZoomListener
import app.map.CameraPosition2
import app.map.marker.EventMarker
import app.map.marker.EventMarkerData
import app.map.GeoPoint
import app.map.GeoRect
import app.map.marker.TrackMapEventMarker
import app.events.UnitEventType
import app.map.entities.EventMarker as MapEventMarker
import app.map.entities.TrackMapEventMarker as MapTrackMapEventMarker
import app.map.entities.UnitMarker as MapUnitMarker
import app.map.marker.UnitMarker
import layers.MapLayerType
import app.model.UnitModel
import app.prefs.ViewState
import app.unit.history.getEventIcon
import app.velrator.Trace
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon_local_1504.R
import com.yandex.mapkit.Animation
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.ScreenPoint
import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.geometry.geo.Projections
import com.yandex.mapkit.images.DefaultImageUrlProvider
import com.yandex.mapkit.layers.Layer
import com.yandex.mapkit.layers.LayerOptions
import com.yandex.mapkit.layers.TileFormat
import com.yandex.mapkit.logo.Alignment
import com.yandex.mapkit.logo.HorizontalAlignment
import com.yandex.mapkit.logo.VerticalAlignment
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.IconStyle
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.tiles.UrlProvider
import com.yandex.mapkit.traffic.TrafficLayer
import com.yandex.runtime.image.ImageProvider

/**
 * Most methods dereference mapView or activity with !!, so calling them before onCreateView, or
 * after the view failed to inflate, throws instead of doing nothing.
 */
class YandexMapController : BaseFragment(), MapListener {

    /**
     * Assigned in onCreateView and again in initMap; it stays null when the fallback blank View is
     * used, because that view has no R.id.mapView child.
     */
    private var mapView: MapView? = null
    /**
     * Stored by setMapClickListener and read through cameraListener. It receives target latitude,
     * longitude, zoom and azimuth for each camera update that is inside the zoom limits.
     */
    private var cameraChangeCallback: MapMoveListener? = null
    /**
     * Stored by setMapOptions and returned by getMapOptions; initMap calls its onFinished shortly
     * after the map is set up.
     */
    private var mapListener: FinishedListener? = null
    /**
     * Stored by setRouteListener; objectTapListener passes it the userData of a tapped unit
     * placemark.
     */
    var markerTapListener: ResultListener? = null
        private set
    /**
     * Stored by setLocationListener; it gets the same tapped userData as markerTapListener, right
     * after it.
     */
    var routeTapListener: ResultListener? = null
        private set
    /**
     * startMarker and endMarker are the only route placemarks that clearMap shows and
     * highlightMarker hides.
     */
    private var startMarker: PlacemarkMapObject? = null
    private var endMarker: PlacemarkMapObject? = null
    /**
     * Built in addSessionLayer and handed to the tile layer's builder, which uses it to form tile
     * URLs from the base URL and session id.
     */
    private var tileUrlProvider: UrlProvider? = null
    /**
     * Stored by setLayerOptions; called only for camera updates caused by user gestures.
     */
    var gestureListener: ReadyListener? = null
        private set
    /**
     * Stored by addMarkerListener; called after setMarkerPosition and setMarkerBitmap with the
     * affected marker.
     */
    var markerMoveListener: MarkerListener? = null
        private set
    /**
     * Stored by setCameraListener; called by removeUnitMarker after the unit's placemarks are
     * removed.
     */
    var markerRemoveListener: DataListener? = null
        private set
    /**
     * Stored by setMapGestureListener; called when a camera update has a different zoom than the
     * previous one.
     */
    var zoomChangeListener: ActionListener? = null
        private set
    /**
     * Stored by setOnMapClickListener; receives the tapped coordinates and the current zoom
     * truncated to an integer.
     */
    var mapTapListener: ZoomListener? = null
        private set
    /**
     * Stored by setMapLongClickListener; receives the long-tapped coordinates and the truncated
     * zoom.
     */
    var mapLongTapListener: TapListener? = null
        private set

    /**
     * Top inset from setMapPadding. It is not applied as view padding; it is added to the top edge
     * of every focus rect that this class builds.
     */
    private var topPadding = 0
    /**
     * initMap's delayed callback reports the map as finished only while this is false.
     */
    private var mapReady = false
    /**
     * Placemarks of the unit drawn by the latest setMarkerBitmap call; that method replaces the
     * list on each call, so only that unit's main, name and driver placemarks are tracked.
     */
    private var routeMarkers: MutableList<PlacemarkMapObject>? = null

    private var gesturesEnabled = true
    /**
     * Starts at -1 so the first camera update counts as a zoom change, because real zoom values
     * are not negative.
     */
    private var lastZoom = -1f

    /**
     * Both flags are read only when setMarkerBitmap builds label placemarks; changing them does
     * not update labels that already exist.
     */
    private var showLabels = false
    private var showDriverNames = false

    /**
     * Attached to unit placemarks in setMarkerIcon and setMarkerBitmap. Both tap listeners receive
     * the placemark's userData, and returning true marks the tap as handled by the object.
     */
    private val objectTapListener = MapObjectTapListener { mapObject, _ ->
        markerTapListener?.onResult(mapObject.userData)
        routeTapListener?.onResult(mapObject.userData)
        true
    }

    /**
     * Companion fields are static, so all instances of this fragment share one traffic layer, one
     * tile layer and one pair of zoom limits; a new view or a setZoomLimits call on any instance
     * replaces them for all.
     */
    companion object {
        private var trafficLayer: TrafficLayer? = null
        private var minZoom: Int? = null
        private var maxZoom: Int? = null
        private var tileLayer: Layer? = null
    }

    /**
     * Registered in initMap and removed in onDestroyView. Each callback reads the current zoom
     * from mapView at the moment of the tap.
     */
    private val inputListener = object : InputListener {
        override fun onMapTap(map: Map, point: Point) {
            (mapView!!.map?.cameraPosition?.zoom?.toInt() ?: 0).let {
                mapTapListener?.onZoom(
                    point.latitude,
                    point.longitude, it
                )
            }
        }

        override fun onMapLongTap(map: Map, point: Point) {
            (mapView!!.map?.cameraPosition?.zoom?.toInt() ?: 0).let {
                mapLongTapListener?.onTap(
                    point.latitude,
                    point.longitude, it
                )
            }
        }
    }

    /**
     * Stores the listener that cameraUpdateListener calls on zoom changes.
     */
    override fun setMapGestureListener(listener: ActionListener?) {
        zoomChangeListener = listener
    }

    /**
     * Stores the listener that inputListener calls on a short tap.
     */
    override fun setOnMapClickListener(listener: ZoomListener?) {
        mapTapListener = listener
    }

    /**
     * Runs on every camera change. Out-of-range zoom is pulled back first, and that update then
     * skips the zoom, move and gesture callbacks.
     */
    private val cameraUpdateListener = CameraListener { map, cameraPosition, cameraUpdateReason, _ ->

        maxZoom?.let {
            // Example: with maxZoom 17 and a pinch to zoom 18.4, the camera moves to zoom 17 with
            // the same target, azimuth and tilt, and the callbacks below are skipped for the 18.4
            // position.
            if (cameraPosition.zoom > it) {
                mapView?.mapWindow?.map?.move(
                    CameraPosition(cameraPosition.target, it.toFloat(), cameraPosition.azimuth, cameraPosition.tilt)
                )
                return@CameraListener
            }
        }

        minZoom?.let {
            if (cameraPosition.zoom < it) {
                mapView?.mapWindow?.map?.move(
                    CameraPosition(cameraPosition.target, it.toFloat(), cameraPosition.azimuth, cameraPosition.tilt)
                )
                return@CameraListener
            }
        }

        // The exact float comparison means that any change in zoom, however small, calls onAction
        // once and records the new value.
        if (lastZoom != cameraPosition.zoom) {
            zoomChangeListener?.onAction()
            lastZoom = cameraPosition.zoom
        }

        cameraChangeCallback?.onMove(
            cameraPosition.target.latitude,
            cameraPosition.target.longitude,
            cameraPosition.zoom,
            cameraPosition.azimuth
        )

        // Camera moves made in code report a different reason, so gestureListener fires only for
        // user gestures.
        if (cameraUpdateReason == CameraUpdateReason.GESTURES) {
            gestureListener?.onReady()
        }
    }

    /**
     * Exposes the move callback stored by setMapClickListener.
     */
    val cameraListener: MapMoveListener?
        get() = cameraChangeCallback

    override fun getMapOptions(): FinishedListener? = mapListener

    /**
     * Returns 0 when there is no map or camera position.
     */
    override fun getZoom(): Float = mapView?.map?.cameraPosition?.zoom ?: 0f

    /**
     * Called from onCreateView after mapView has already been looked up; it looks it up again from
     * rootView.
     */
    private fun initMap(rootView: View) {
        mapView = rootView.findViewById(R.id.mapView)

        mapView?.mapWindow?.map?.logo?.setAlignment(
            Alignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM)
        )

        // Starts at latitude 0, longitude 0, zoom 3, with no rotation or tilt, before any caller
        // positions the camera.
        val position = CameraPosition(toPoint(0.0, 0.0), 3f, 0f, 0f)
        mapView?.mapWindow?.map?.move(
            position,
            Animation(Animation.Type.SMOOTH, 0f), null
        )

        mapView?.mapWindow?.map?.addCameraListener(cameraUpdateListener)
        mapView?.mapWindow?.map?.addInputListener(inputListener)

        // The 10 ms delay runs the finished callback after onCreateView returns. It uses whatever
        // listener getMapOptions holds at that time.
        rootView.postDelayed({
            if (!mapReady) {
                getMapOptions()?.onFinished()
            }
        }, 10)

        // Removes every placemark and polyline, so markers from an earlier view of this fragment
        // do not carry over.
        mapView?.mapWindow?.map?.mapObjects?.clear()
    }

    private fun toPoints(locations: List<Position>) = locations.map {
        Point(it.latitude, it.longitude)
    }

    private fun toPoint(latitude: Double, longitude: Double) =
        Point(latitude, longitude)

    /**
     * Accepts any object: null and objects that are not MapObject are ignored, and a failing
     * remove is printed but not rethrown. Callers can therefore pass optional marker fields
     * directly.
     */
    private fun removeMapObject(mapObject: Any?) {
        try {
            if (mapObject is MapObject) {
                mapView?.map?.mapObjects?.remove(mapObject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a single icon placemark for every event type that createUnitOverlay does not route to
     * the trip or speeding builders. event.from and its coordinates must be non-null, even when
     * they are replaced below.
     */
    private fun createTheftEventMarker(event: UnitEvent): EventMarker {
        var latPoint: Point = Point(
            event.from!!.latitude!!,
            event.from!!.longitude!!
        )

        // THEFT and FUELING events use latDiff and lonDiff as the latitude and longitude when both
        // are present; otherwise the event's from position is used.
        if ((UnitEventType.fromValue(event.type) == UnitEventType.THEFT ||
                    UnitEventType.fromValue(event.type) == UnitEventType.FUELING) &&
            event.latDiff != null &&
            event.lonDiff != null
        )
            latPoint = Point(
                event.latDiff!!,
                event.lonDiff!!
            )

        val placemark =
            mapView!!.map.mapObjects.addPlacemark(latPoint)
        placemark.setIcon(
            ImageProvider.fromBitmap(
                getEventIcon(
                    activity!!,
                    event
                )
            )
        )
        // Anchor (0.5, 0.9) puts the point at the horizontal centre and near the bottom of the
        // icon, so the icon sits above the location.
        placemark.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        return EventMarker(
            EventMarkerData(
                placemark
            )
        )
    }

    /**
     * Start and finish placemarks come from the first and last track points, so an empty track
     * throws NoSuchElementException from first().
     */
    private fun createSpeedingEventMarker(event: UnitEvent): EventMarker {
        val firstLatPoint = event.track.first()
        val lastLatPoint = event.track.last()
        val placemarkFirst = mapView?.map?.mapObjects?.addPlacemark(
            toPoint(
                firstLatPoint.latitude,
                firstLatPoint.longitude
            )
        )
        placemarkFirst?.setIcon(
            ImageProvider.fromBitmap(
                activity!!.toBitmap(R.drawable.ic_route_start)
            )
        )
        // Both end placemarks are created hidden, so only the red track shows; they are still kept
        // in the marker data for camera fitting and removal.
        placemarkFirst?.isVisible = false
        placemarkFirst?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        val placemarkLast = mapView?.map?.mapObjects?.addPlacemark(
            toPoint(
                lastLatPoint.latitude,
                lastLatPoint.longitude
            )
        )
        placemarkLast?.setIcon(
            ImageProvider.fromBitmap(
                activity!!.toBitmap(R.drawable.ic_route_finish)
            )
        )
        placemarkLast?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        placemarkLast?.isVisible = false

        val points = ArrayList<Point>()
        points.addAll(toPoints(event.track))

        val polyline = mapView?.map?.mapObjects?.addPolyline(Polyline(points))
        polyline?.strokeColor = ContextCompat.getColor(activity!!, R.color.background_critical)
        polyline?.strokeWidth = dpToPxFloat(0.9f)
        // zIndex 28 draws speeding tracks above trip tracks (27) and traces (26 and 27).
        polyline?.zIndex = 28f

        return EventMarker(
            EventMarkerData(
                placemarkFirst!!,
                placemarkLast,
                polyline
            )
        )
    }

    /**
     * Same layout as the speeding overlay, but the start and finish icons stay visible and the
     * track has a white outline. An empty track throws from first().
     */
    private fun createTripEventMarker(event: UnitEvent): EventMarker {
        val firstLatPoint = event.track.first()
        val lastLatPoint = event.track.last()
        val placemarkFirst = mapView?.map?.mapObjects?.addPlacemark(
            toPoint(
                firstLatPoint.latitude,
                firstLatPoint.longitude
            )
        )
        placemarkFirst?.setIcon(
            ImageProvider.fromBitmap(
                activity!!.toBitmap(R.drawable.ic_route_start)
            )
        )
        placemarkFirst?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        val placemarkLast = mapView?.map?.mapObjects?.addPlacemark(
            toPoint(
                lastLatPoint.latitude,
                lastLatPoint.longitude
            )
        )
        placemarkLast?.setIcon(
            ImageProvider.fromBitmap(
                activity!!.toBitmap(R.drawable.ic_route_finish)
            )
        )
        placemarkLast?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))

        val points = ArrayList<Point>()
        points.addAll(toPoints(event.track))

        val polyline = mapView?.map?.mapObjects?.addPolyline(Polyline(points))
        polyline?.strokeColor = (ContextCompat.getColor(activity!!, R.color.event_track))
        polyline?.outlineColor = (ContextCompat.getColor(activity!!, R.color.white))
        polyline?.outlineWidth = dpToPxFloat(0.9f)
        polyline?.strokeWidth = dpToPxFloat(0.9f)
        // Stacks with the route end markers at 27 and below speeding tracks at 28.
        polyline?.zIndex = 27f

        return EventMarker(
            EventMarkerData(
                placemarkFirst!!,
                placemarkLast,
                polyline
            )
        )
    }

    /**
     * Only wraps the event in a marker object; nothing is added to the map here.
     */
    override fun addUnitMarker(unitEvent: UnitEvent): TrackMapEventMarker {
        return TrackMapEventMarker.fromUnitEvent(unitEvent)
    }

    /**
     * The cast throws ClassCastException for markers from another map engine.
     */
    override fun removeMarker(trackMapEventMarker: MapTrackMapEventMarker) {
        trackMapEventMarker as TrackMapEventMarker
        removeMapObject(trackMapEventMarker.placemark)
    }

    /**
     * Only the bottom inset becomes view padding. The top inset is kept for focus rects, and left
     * and right take part only in the size check. If the check fails, nothing changes, including
     * topPadding.
     */
    override fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, animated: Boolean) {
        val screenSize = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(screenSize)

        // Example: with a screen 1920 px high, top 300 and bottom 600, 1020 px remain; the padding
        // is applied only if that is at least dpToPx(150f) and the width check also passes.
        if (screenSize.heightPixels - top - bottom >= dpToPx(150.0f) &&
            screenSize.widthPixels - left - right >= dpToPx(80.0f)
        ) {
            mapView?.setPadding(0, 0, 0, bottom)
            topPadding = top
        }
    }

    /**
     * A marker with no second placemark is centred at zoom 16. Otherwise the camera fits all
     * placemarks and track points. Any exception is printed and the camera stays where it is.
     */
    override fun moveCameraToEvent(eventMarker: MapEventMarker) {
        eventMarker as EventMarker
        try {
            if (eventMarker.data.mainPlacemark is PlacemarkMapObject) {
                // The single-placemark path resets azimuth and tilt to 0 and moves without visible
                // animation.
                if (eventMarker.data.secondPlacemark == null) {
                    val mainPlacemark = eventMarker.data.mainPlacemark as PlacemarkMapObject
                    mapView!!.map.move(
                        CameraPosition(mainPlacemark.geometry, 16f, 0f, 0f),
                        Animation(Animation.Type.SMOOTH, 0f), null
                    )
                } else {
                    // The bounding box is taken over both end placemarks plus every polyline
                    // vertex, so a track that bends outside its endpoints still fits on screen.
                    if (eventMarker.data.secondPlacemark is PlacemarkMapObject) {
                        val points = ArrayList<Point>()
                        points.add((eventMarker.data.mainPlacemark as PlacemarkMapObject).geometry)
                        points.add((eventMarker.data.secondPlacemark as PlacemarkMapObject).geometry)
                        if (eventMarker.data.polyline != null) {
                            (eventMarker.data.polyline as PolylineMapObject).geometry.points.forEach {
                                points.add(it)
                            }
                        }
                        val paddingPx = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()

                        // The fit runs 100 ms later, so the window width and height are read at
                        // that time rather than during this call.
                        mapView!!.postDelayed({

                            try {
                                // The focus rect is inset by paddingPx on each side, and
                                // topPadding is added at the top. If setting it fails, the move
                                // below still runs with the old focus rect.
                                mapView?.mapWindow?.focusRect = ScreenRect(
                                    ScreenPoint(
                                        paddingPx.toFloat(),
                                        paddingPx.toFloat() + topPadding
                                    ),
                                    ScreenPoint(
                                        mapView?.mapWindow?.width()!!.toFloat() - paddingPx,
                                        mapView?.mapWindow?.height()!!.toFloat() - paddingPx
                                    )
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // cameraPosition(geometry) picks the position that shows the bounding
                            // box inside the focus rect, and the move animates over 0.3 s.
                            mapView!!.map.move(
                                mapView!!.map.cameraPosition(Geometry.fromBoundingBox(
                                    BoundingBoxHelper.getBounds(Polyline(points))
                                )),
                                Animation(Animation.Type.SMOOTH, 0.3f), null
                            )

                        }, 100)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the listener that the camera listener calls for gesture-driven updates.
     */
    override fun setLayerOptions(listener: ReadyListener?) {
        gestureListener = listener
    }

    /**
     * The marker gets id -1 and empty strings. Its flat icon is centred on the point and rotates
     * with the map. The !! throws when there is no map.
     */
    override fun createLocationMarker(currentLocation: Location, myLocationBitmap: Bitmap): UnitMarker {
        val myLocationMarker = UnitMarker(-1, currentLocation.latitude, currentLocation.longitude, "", "")
        val placemark = mapView?.map?.mapObjects?.addPlacemark(
            toPoint(
                myLocationMarker.latitude,
                myLocationMarker.longitude
            )
        )
        placemark?.setIcon(ImageProvider.fromBitmap(myLocationBitmap))
        placemark?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
        myLocationMarker.placemark = placemark!!
        return myLocationMarker
    }

    /**
     * Turns off zoom and scroll gestures and view clicks; the stored flag is not read anywhere
     * else here.
     */
    override fun setGesturesEnabled(enabled: Boolean) {
        gesturesEnabled = enabled

        mapView?.mapWindow?.map?.isZoomGesturesEnabled = enabled
        mapView?.mapWindow?.map?.isScrollGesturesEnabled = enabled
        //TODO does not disable rotation
        mapView?.isClickable = enabled

    }

    /**
     * Each call replaces the placemarks held in startMarker and endMarker; only those held ones
     * are toggled by clearMap and highlightMarker.
     */
    override fun addRouteEndMarkers(startPoint: GeoPoint, endPoint: GeoPoint, dot: Boolean) {
        // Dot mode adds only a centred start icon and leaves endMarker as it was; otherwise start
        // and finish pins are added with their tips on the points.
        if (dot) {
            startMarker = mapView?.map?.mapObjects?.addPlacemark(
                Point(startPoint.latitude, startPoint.longitude)
            )!!
            startMarker?.setIcon(
                ImageProvider.fromBitmap(
                    activity!!.toBitmap(R.drawable.ic_track_start_stop)
                )
            )

            startMarker?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)))
            startMarker?.zIndex = 27f

        } else {
            startMarker = mapView?.map?.mapObjects?.addPlacemark(
                Point(startPoint.latitude, startPoint.longitude)
            )!!

            startMarker?.setIcon(
                ImageProvider.fromBitmap(
                    activity!!.toBitmap(R.drawable.ic_route_start)
                )
            )

            startMarker?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
            startMarker?.zIndex = 27f

            endMarker = mapView?.map?.mapObjects?.addPlacemark(
                toPoint(endPoint.latitude, endPoint.longitude)
            )!!

            endMarker?.setIcon(
                ImageProvider.fromBitmap(
                    activity!!.toBitmap(R.drawable.ic_route_finish)
                )
            )
            endMarker?.zIndex = 27f

            endMarker?.setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.9f)))
        }
    }

    /**
     * The limits are written to the companion object, so they apply to every instance. The current
     * camera is clamped once here, and cameraUpdateListener enforces the limits on later moves.
     */
    override fun setZoomLimits(minZoom: Int, maxZoom: Int) {
        YandexMapController.minZoom = minZoom
        YandexMapController.maxZoom = maxZoom
        mapView?.map?.cameraPosition?.let {

            YandexMapController.maxZoom?.let { maxZoom ->
                if (it.zoom > maxZoom) {
                    mapView?.mapWindow?.map?.move(
                        CameraPosition(it.target, maxZoom.toFloat(), it.azimuth, it.tilt)
                    )
                    // This return leaves only the inner let. The min check below still compares
                    // the earlier snapshot's zoom; with limits 3..17 and zoom 18, the camera moves
                    // to 17 and 18 < 3 is false.
                    return@let
                }
            }

            YandexMapController.minZoom?.let { minZoom ->
                if (it.zoom < minZoom) {
                    mapView?.mapWindow?.map?.move(
                        CameraPosition(it.target, minZoom.toFloat(), it.azimuth, it.tilt)
                    )
                    return@let
                }
            }
        }
    }

    /**
     * Removes the current session tile layer and schedules a new one; addSessionLayer clears again
     * before and after its delay.
     */
    override fun redrawSessionLayer(baseUrl: String, sessionId: String) {
        clearSessionLayer()
        addSessionLayer(baseUrl, sessionId)
    }

    override fun removeTrace(trace: Trace) {
        // Only removes polylines that drawTrace stored on the tag. Any other tag value does
        // nothing.
        val account: AccountListState? = trace.tag as? AccountListState
        account?.items?.forEach { mapObject ->
            removeMapObject(mapObject)
        }
    }

    /**
     * Always recentres on the marker while keeping azimuth and tilt. A selected marker also zooms
     * to 16; otherwise the current zoom is kept.
     */
    override fun setMarkerSelected(marker: MapUnitMarker, select: Boolean) {
        val mapCameraPosition = mapView!!.map.cameraPosition

        val position = CameraPosition(
            toPoint(marker.latitude, marker.longitude),
            if (select) 16f else mapCameraPosition.zoom,
            mapCameraPosition.azimuth,
            mapCameraPosition.tilt
        )

        mapView!!.map.move(
            position,
            Animation(Animation.Type.SMOOTH, 0f), null
        )
    }

    /**
     * Only builds a marker from the unit; no placemark is created here.
     */
    override fun createClusterMarker(unit: UnitModel, isOnline: Boolean): UnitMarker {
        return UnitMarker.fromUnit(unit)
    }


    /**
     * TRIP and TOTAL get a start/finish track, SPEEDING gets a hidden-end red track, and every
     * other type gets a single icon placemark.
     */
    override fun createUnitOverlay(event: UnitEvent): EventMarker {
        return when {
            UnitEventType.fromValue(event.type) == UnitEventType.TRIP
                    || UnitEventType.fromValue(event.type) == UnitEventType.TOTAL -> {
                createTripEventMarker(event)
            }
            UnitEventType.fromValue(event.type) == UnitEventType.SPEEDING -> {
                createSpeedingEventMarker(event)
            }
            else -> {
                createTheftEventMarker(event)
            }
        }
    }

    /**
     * Converts with the map's current projection and truncates to integer pixels. It throws when
     * there is no map or when worldToScreen returns null for the point.
     */
    override
    fun toScreenPoint(latitude: Double, longitude: Double): android.graphics.Point {
        val screenPoint = mapView?.mapWindow?.worldToScreen(toPoint(latitude, longitude))
        return android.graphics.Point(screenPoint!!.x.toInt(), screenPoint.y.toInt())
    }

    /**
     * Draws the whole trace as two stacked polylines, a wide underlay and a thin line, with
     * per-segment colours that fade by section. Both are stored in trace.tag for removeTrace.
     */
    override fun drawTrace(
        trace: Trace,
        opaqueColor: Int,
        transparentColor: Int
    ) {

        if (trace.sections.isNotEmpty()) {
            // Below zoom 13, or with no sections, nothing is drawn and trace.tag is left
            // unchanged, so a later removeTrace acts on whatever the tag held before.
            if (mapView?.map != null && mapView!!.map.cameraPosition.zoom >= 13) {
                val oldPolylines = ArrayList<PolylineMapObject>()
                val points = ArrayList<Point>()
                val paletteColors1 = ArrayList<Int>()
                val paletteColors2 = ArrayList<Int>()
                val colors = ArrayList<Int>()

                // color is the alpha for the current section and starts fully opaque at 255. c
                // counts points from 1 and becomes the palette index of each segment.
                var color = 255
                var c = 1

                // Each section gets a more transparent alpha than the previous one
                trace.sections.values.forEach {
                    it.forEach { fPoint ->
                        points.add(
                            Point(
                                fPoint.latitude,
                                fPoint.longitude
                            )
                        )
                        paletteColors2.add(ColorUtils.setAlphaComponent(opaqueColor, color))
                        colors.add(ColorUtils.setAlphaComponent(transparentColor, color))
                        paletteColors1.add(c)

                        c++
                    }
                    // Alpha drops by 17 per section and never goes below 0: 255, 238, 221 and so
                    // on, reaching 0 at the sixteenth section, which is then invisible.
                    color = (color - 17).coerceAtLeast(0)
                }

                if (paletteColors1.isNotEmpty()) {
                    // N points form N-1 segments, so the last index is dropped; segment i then
                    // uses palette index i+1.
                    paletteColors1.removeAt(paletteColors1.lastIndex)
                }

                mapView?.map?.mapObjects?.addPolyline(Polyline(points))?.apply {
                    // Example: sections of 3 and 2 points give indices [1,2,3,4] for 4 segments,
                    // and the wide line's palette 1..5 holds transparentColor with alphas
                    // 255,255,255,238,238. Segment p2 to p3 uses index 3, which has alpha 255.
                    setStrokeColors(paletteColors1)

                    colors.forEachIndexed { index, color ->
                        setPaletteColor(index + 1, color)
                    }

                    strokeWidth = dpToPxFloat(2.6999998f)
                    zIndex = 26f

                    oldPolylines.add(this)
                }

                // The thin line uses the same indices, but its palette starts at 0. Segment i
                // therefore takes the opaque colour of its end point: in the example, segment p2
                // to p3 uses index 3, which has alpha 238.
                mapView?.map?.mapObjects?.addPolyline(Polyline(points))?.apply {
                    setStrokeColors(paletteColors1)

                    paletteColors2.forEachIndexed { index, color ->
                        setPaletteColor(index, color)
                    }

                    strokeWidth = dpToPxFloat(0.9f)
                    zIndex = 27f

                    oldPolylines.add(this)
                }

                // Both polylines are kept on the trace so removeTrace can remove them later.
                trace.tag = AccountListState(oldPolylines)
            }
        }
    }

    /**
     * Fits all markers in view instantly, with the same padded focus rect as event fitting; an
     * empty list returns before anything changes.
     */
    override fun moveCameraToMarkers(markers: List<MapUnitMarker>) {
        if (markers.isEmpty()) return
        val locations = ArrayList<Point>()
        markers.forEach {
            locations.add(Point(it.latitude, it.longitude))
        }

        val paddingPx = resources!!.getDimension(R.dimen.center_on_map_padding).toInt()
        // The focus rect keeps its value after this call, so later camera moves also use these
        // insets until another method replaces them.
        mapView?.mapWindow?.focusRect = ScreenRect(
            ScreenPoint(
                paddingPx.toFloat(),
                paddingPx.toFloat() + topPadding
            ),
            ScreenPoint(
                mapView?.mapWindow?.width()!!.toFloat() - paddingPx,
                mapView?.mapWindow?.height()!!.toFloat() - paddingPx
            )
        )
        mapView!!.map.move(
            mapView!!.map.cameraPosition(Geometry.fromBoundingBox(
                BoundingBoxHelper.getBounds(
                    Polyline(locations)
                )
            )),
            Animation(Animation.Type.SMOOTH, 0f), null
        )
    }

    /**
     * Stores the listener that objectTapListener calls with the tapped placemark's userData.
     */
    override fun setRouteListener(listener: ResultListener?) {
        markerTapListener = listener
    }

    override fun createMarker(latitude: Double, longitude: Double): TrackMapEventMarker {
        return TrackMapEventMarker.create(latitude, longitude)
    }

    /**
     * Removes nothing; it makes the route end markers and the latest unit's placemarks visible
     * again after highlightMarker hid them.
     */
    override fun clearMap() {
        startMarker?.isVisible = true
        endMarker?.isVisible = true

        routeMarkers?.forEach {
            it.isVisible = true
        }
    }

    /**
     * Clears at once and again just before adding, 500 ms later. If calls arrive at 0 ms and 100
     * ms, the layer added at 600 ms first removes the one added at 500 ms, so only one session
     * layer stays.
     */
    override fun addSessionLayer(baseUrl: String, sessionId: String) {
        clearSessionLayer()

        Handler(Looper.getMainLooper()).postDelayed({
            try {
                clearSessionLayer()
                tileUrlProvider = TileUrlProvider(baseUrl, sessionId)

                // The layer is stored in the companion field that every instance shares. Tiles are
                // PNG in spherical Mercator, and caching and versions are off. If adding fails,
                // the exception is printed and tileLayer stays null.
                tileLayer = mapView!!.mapWindow.map.addTileLayer(
                    "geofence",
                    LayerOptions().setCacheable(false).setVersionSupport(false)
                ) { tileBuilder ->
                    tileBuilder.setTileFormat(TileFormat.PNG)
                    tileBuilder.setTileUrlProvider(tileUrlProvider!!)
                    tileBuilder.setProjection(Projections.getSphericalMercator())
                    tileBuilder.setImageUrlProvider(DefaultImageUrlProvider())
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 500)
    }

    /**
     * MapKit is started before the view, and onActivityStopped stops them in reverse order;
     * nothing happens when no map view exists.
     */
    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        mapView?.let {
            MapKitFactory.getInstance().onStart()
            it.onStart()
        }
    }

    /**
     * Stores the second listener that objectTapListener calls for unit placemark taps.
     */
    override fun setLocationListener(listener: ResultListener?) {
        routeTapListener = listener
    }

    /**
     * The view stops before MapKit, then the base class runs, which mirrors the start order.
     */
    override fun onActivityStopped(activity: Activity) {
        mapView?.let {
            it.onStop()
            MapKitFactory.getInstance().onStop()
        }
        super.onActivityStopped(activity)
    }

    /**
     * Hides the route end markers and the latest unit's placemarks, then centres on the marker at
     * zoom 16 with no rotation or tilt. A marker whose placemark is not a PlacemarkMapObject only
     * causes the hiding.
     */
    override fun highlightMarker(eventMarker: MapTrackMapEventMarker) {
        eventMarker as TrackMapEventMarker

        startMarker?.isVisible = false
        endMarker?.isVisible = false

        routeMarkers?.forEach {
            it.isVisible = false
        }

        if (eventMarker.placemark !is PlacemarkMapObject) {
            return
        }

        try {
            mapView!!.map.move(
                CameraPosition((eventMarker.placemark as PlacemarkMapObject).geometry, 16f, 0f, 0f),
                Animation(Animation.Type.SMOOTH, 0F), null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Affects only label placemarks that setMarkerBitmap creates after this call.
     */
    override fun setUnitLabelsVisible(enabled: Boolean) {
        showLabels = enabled
    }

    override fun onTrackingCleared() {
        super<MapListener>.onTrackingCleared()
    }

    /**
     * Keeps the target and zoom, sets the azimuth, and resets tilt to 0, animated over 0.3 s.
     */
    override fun setBearing(bearing: Float) {
        mapView?.mapWindow?.map?.cameraPosition?.let {
            val newPosition = CameraPosition(it.target, it.zoom, bearing, 0f)
            mapView?.mapWindow?.map?.move(newPosition, Animation(Animation.Type.SMOOTH, 0.3f), null)
        }
    }

    /**
     * Catches Error, not Exception, around MapKit setup and inflation; whichever path runs, a view
     * is returned and the rest of the method handles a missing map view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {

        var rootView: View

        try {
            // The value given to setApiKey is ViewState.searchText, and initialization runs only
            // when that helper runs its block.
            ViewState.runIfDataAvailableWithSearch {
                MapKitFactory.setApiKey(ViewState.searchText)
                MapKitFactory.initialize(activity)
            }

            // Runs only when setup succeeds, so after a failure selectedName still holds the value
            // from the last successful run; the AssertionError branch compares against it.
            ViewState.selectedName = ViewState.searchText

            rootView = inflater.inflate(R.layout.controller_yandex_map, container, false)
        } catch (error: Error) {
            // A blank View has no mapView, so the rest of onCreateView and every later method
            // finds mapView null.
            if (error is UnsatisfiedLinkError) {
                // Библиотека не была найдена.
                ViewState.isDataAvailable = false
                rootView = View(activity)
            } else if (error is AssertionError) {
                // When the key differs from the last one that worked, the app's launch intent is
                // started in a cleared task and the process exits. Without a context or launch
                // intent, a blank view is used instead.
                if (ViewState.searchText != ViewState.selectedName) {
                    // Нужно произвести сброс и перезапустить программу.
                    val context = activity
                    if (context != null) {
                        val appContext = context.applicationContext
                        if (appContext != null) {
                            val intent = appContext.packageManager
                                .getLaunchIntentForPackage(appContext.packageName)
                            if (intent != null) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                activity!!.applicationContext.startActivity(intent)
                                Runtime.getRuntime().exit(0)
                            }
                        }
                    }

                    rootView = View(activity)
                } else {
                    // With an unchanged key, the error is ignored and the layout is inflated
                    // normally.
                    rootView = inflater.inflate(R.layout.controller_yandex_map, container, false)
                }
            } else {
                rootView = View(activity)
            }
        }

        mapView = rootView.findViewById(R.id.mapView)

        // The traffic layer is created for this window and overwrites the shared companion field,
        // which becomes null when there is no map view.
        trafficLayer = mapView?.let { MapKitFactory.getInstance().createTrafficLayer(it.mapWindow) }

        initMap(rootView)

        if (mapView != null) MapKitFactory.getInstance().onStart()
        mapView?.onStart()

        try {
            // Night mode follows the system UI mode; without a map the !! throws and the exception
            // is only printed.
            mapView!!.mapWindow.map.isNightModeEnabled =
                activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return rootView
    }

    /**
     * The listeners are removed and all objects are cleared before stopping, so no callbacks reach
     * this fragment after its view is gone.
     */
    override fun onDestroyView(view: View) {
        mapView?.mapWindow?.map?.removeCameraListener(cameraUpdateListener)
        mapView?.mapWindow?.map?.removeInputListener(inputListener)
        mapView?.mapWindow?.map?.mapObjects?.clear()
        mapView?.onStop()
        if (mapView != null) MapKitFactory.getInstance().onStop()
        super.onDestroyView(view)
    }

    /**
     * Replaces the marker's placemark with a new flat, centred icon at zIndex 26 that responds to
     * taps. The old placemark is removed first, so the !! throwing without a map leaves the marker
     * with none.
     */
    override fun setMarkerIcon(unitMarker: MapTrackMapEventMarker, markerIcon: Bitmap) {
        unitMarker as TrackMapEventMarker
        removeMapObject(unitMarker.placemark)
        unitMarker.placemark = mapView?.map?.mapObjects?.addPlacemark(
            toPoint(
                unitMarker.latitude,
                unitMarker.longitude
            )
        )!!.apply {
            setIcon(ImageProvider.fromBitmap(markerIcon))
            userData = unitMarker.userData
            zIndex = 26f
            addTapListener(objectTapListener)
            setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
        }
    }

    /**
     * With no map, the returned object keeps CameraPosition2's default field values.
     */
    override fun getCameraPosition(): CameraPosition2 {
        val cameraPosition = CameraPosition2()
        mapView?.mapWindow?.map?.cameraPosition?.apply {
            cameraPosition.latitude = target.latitude
            cameraPosition.longitude = target.longitude
            cameraPosition.bearing = azimuth
            cameraPosition.zoom = zoom
        }
        return cameraPosition
    }

    override fun getVisibleRegion(): GeoRect {
        // The plain let (not ?.let) means the !! throws when there is no map; the bottomLeft and
        // topRight corners are passed in that order.
        return mapView?.map?.visibleRegion.let {
            GeoRect(
                GeoPoint(it!!.bottomLeft.latitude, it.bottomLeft.longitude),
                GeoPoint(it.topRight.latitude, it.topRight.longitude)
            )
        }
    }

    /**
     * Returns null when there is no map or the screen point has no world position.
     */
    override fun fromScreenPoint(x: Float, y: Float): GeoPoint? {
        return mapView?.mapWindow?.screenToWorld(ScreenPoint(x, y))?.let {
            GeoPoint(it.latitude, it.longitude)
        }
    }

    /**
     * Stores the callback that receives every in-range camera update.
     */
    override fun setMapClickListener(listener: MapMoveListener?) {
        cameraChangeCallback = listener
    }

    /**
     * Stores the listener notified after unit markers are moved or drawn.
     */
    override fun addMarkerListener(listener: MarkerListener?) {
        markerMoveListener = listener
    }

    /**
     * Stores the listener for long taps on the map.
     */
    override fun setMapLongClickListener(listener: TapListener?) {
        mapLongTapListener = listener
    }

    /**
     * Acts on the shared traffic layer; when it is null nothing happens, and exceptions are
     * dropped.
     */
    override fun setTrafficEnabled(enabled: Boolean) {
        try {
            trafficLayer?.isTrafficVisible = enabled
        } catch (ignored: Exception) {
        }
    }

    /**
     * paddingDp is subtracted from the screen size and used unconverted as pixel insets in the
     * focus rect. The move happens 200 ms later, fitting the rectangle's two corners.
     */
    override fun animateToRegion(geoRect: GeoRect, paddingDp: Int) {
        val screenSize = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(screenSize)

        if (screenSize.heightPixels - paddingDp >= dpToPx(80.0f) &&
            screenSize.widthPixels - paddingDp >= dpToPx(80.0f)
        ) {

            val list = ArrayList<Point>()
            list.add(toPoint(geoRect.southWest.latitude, geoRect.southWest.longitude))
            list.add(toPoint(geoRect.northEast.latitude, geoRect.northEast.longitude))
            mapView!!.postDelayed({
                val rect = ScreenRect(
                    ScreenPoint(
                        paddingDp.toFloat(),
                        paddingDp.toFloat() + topPadding
                    ),
                    ScreenPoint(
                        mapView?.mapWindow?.width()!!.toFloat() - paddingDp,
                        mapView?.mapWindow?.height()!!.toFloat() - paddingDp
                    )
                )
                // Example: a 1080 by 1920 window, padding 40 and topPadding 200 give the rect
                // (40,240)-(1040,1880). A padding that leaves no width or height skips both the
                // focus rect and the move.
                if(rect.topLeft.x >= rect.bottomRight.x || rect.topLeft.y >= rect.bottomRight.y)
                    return@postDelayed
                mapView?.mapWindow?.focusRect = rect
                mapView!!.map.move(
                    mapView!!.map.cameraPosition(Geometry.fromBoundingBox(
                        BoundingBoxHelper.getBounds(Polyline(list))
                    )),
                    Animation(Animation.Type.SMOOTH, 0f), null
                )
            }, 200)
        }
    }

    /**
     * Same recentring as setMarkerSelected; here the move is skipped when there is no map.
     */
    override fun setMarkerVisible(marker: MapUnitMarker, visible: Boolean) {
        val mapCameraPosition = mapView!!.map.cameraPosition

        val position = CameraPosition(
            toPoint(marker.latitude, marker.longitude),
            if (visible) 16f else mapCameraPosition.zoom,
            mapCameraPosition.azimuth,
            mapCameraPosition.tilt
        )

        mapView?.map?.move(
            position,
            Animation(Animation.Type.SMOOTH, 0f), null
        )
    }

    /**
     * The pair's first value is used as latitude and the second as longitude. The marker's own
     * latitude and longitude fields are not updated. Each placemark is moved in its own try, so
     * one failure does not stop the others.
     */
    override fun setMarkerPosition(unitMarkerFrom: MapUnitMarker, longLatPair: Pair<Double, Double>) {
        unitMarkerFrom as UnitMarker
        val placemark = unitMarkerFrom.placemark
        val namePlacemark = unitMarkerFrom.namePlacemark
        val driversPlacemark = unitMarkerFrom.driversPlacemark

        try {
            // Null placemarks and placemarks that are not PlacemarkMapObject are skipped; the
            // listener below is notified either way.
            if (placemark != null && placemark is PlacemarkMapObject) {
                placemark.geometry = toPoint(longLatPair.first, longLatPair.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (namePlacemark != null && namePlacemark is PlacemarkMapObject) {
                namePlacemark.geometry = toPoint(longLatPair.first, longLatPair.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (driversPlacemark != null && driversPlacemark is PlacemarkMapObject) {
                driversPlacemark.geometry = toPoint(longLatPair.first, longLatPair.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        markerMoveListener?.onMarkerEvent(unitMarkerFrom)
    }

    /**
     * Any part that is null is ignored by removeMapObject, so single-placemark and track overlays
     * are removed the same way.
     */
    override fun removeEventOverlay(eventMarker: MapEventMarker) {
        eventMarker as EventMarker
        removeMapObject(eventMarker.data.mainPlacemark)
        removeMapObject(eventMarker.data.secondPlacemark)
        removeMapObject(eventMarker.data.polyline)
    }

    override fun addEventOverlay(eventMarker: MapEventMarker) {
    }

    override fun createPointMarker(latitude: Double, longitude: Double): UnitMarker {
        return UnitMarker.create(latitude, longitude)
    }

    /**
     * Tilt is always reset to 0 and the move has no visible animation.
     */
    override fun setCameraPosition(mapCameraPosition: CameraPosition2) {
        val position = CameraPosition(
            toPoint(mapCameraPosition.latitude, mapCameraPosition.longitude),
            mapCameraPosition.zoom,
            mapCameraPosition.bearing,
            0f
        )

        // This focus rect insets only the top by topPadding: with topPadding 200 on a 1080 by 1920
        // window it is (0,200)-(1080,1920), so the target is centred in the area below the inset.
        mapView!!.mapWindow.focusRect = ScreenRect(
            ScreenPoint(
                0f,
                topPadding.toFloat()
            ),
            ScreenPoint(
                mapView?.mapWindow?.width()!!.toFloat(),
                mapView?.mapWindow?.height()!!.toFloat()
            )
        )

        mapView!!.map.move(
            position,
            Animation(Animation.Type.SMOOTH, 0f), null
        )
    }

    /**
     * Stores the listener that initMap's delayed check calls.
     */
    override fun setMapOptions(listener: FinishedListener?) {
        mapListener = listener
    }

    /**
     * Updates the marker's coordinates and, if it has a placemark, moves that placemark; the same
     * object is returned.
     */
    override fun updateLocationMarker(myLocationMarker: MapUnitMarker, currentLocation: Location): UnitMarker {
        myLocationMarker as UnitMarker
        myLocationMarker.latitude = currentLocation.latitude
        myLocationMarker.longitude = currentLocation.longitude
        myLocationMarker.placemark?.let {
            if (it is PlacemarkMapObject) {
                it.geometry = toPoint(currentLocation.latitude, currentLocation.longitude)
            }
        }
        return myLocationMarker
    }

    /**
     * Stores the listener that removeUnitMarker notifies.
     */
    override fun setCameraListener(listener: DataListener?) {
        markerRemoveListener = listener
    }

    /**
     * A layer that is no longer valid is left in the field and nothing is called on it; a valid
     * one is cleared and removed.
     */
    override fun clearSessionLayer() {
        if (tileLayer != null && tileLayer!!.isValid) {
            try {
                tileLayer!!.dataSourceLayer().clear()
                tileLayer!!.remove()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The field is set to null even if clearing or removing threw.
            tileLayer = null
        }
    }

    override fun showBaseLayer(
        mapLayer: MapLayerType,
        baseUrl: String,
        sessionId: String,
        id: Long,
        setMyGeofence: Boolean
    ) {
        // Removes every map object, including the placemarks still held by startMarker, endMarker
        // and routeMarkers.
        mapView?.map?.mapObjects?.clear()
    }

    /**
     * Draws a unit as a flat centred icon plus optional name and driver labels at the same point,
     * and makes them the set that clearMap and highlightMarker toggle.
     */
    override fun setMarkerBitmap(unitMarker: MapUnitMarker, markerIcon: Bitmap) {
        unitMarker as UnitMarker

        // Replacing the list means placemarks of earlier units are no longer tracked for showing
        // and hiding.
        routeMarkers = ArrayList()

        unitMarker.placemark = mapView?.map?.mapObjects?.addPlacemark(
            toPoint(
                unitMarker.latitude,
                unitMarker.longitude
            )
        )!!.apply {
            setIcon(ImageProvider.fromBitmap(markerIcon))
            userData = unitMarker.userData
            // Units that show direction sit at 27, above other units at 26, so their icon and
            // labels draw on top.
            zIndex = if (unitMarker.showDirection) 27f else 26f
            addTapListener(objectTapListener)
            setIconStyle(IconStyle().setAnchor(PointF(0.5f, 0.5f)).setFlat(true))
        }

        routeMarkers?.add(unitMarker.placemark as PlacemarkMapObject)

        // The label outline uses a dark colour in night mode and white otherwise, matching
        // onCreateView's night-mode check.
        val isNightTheme =
            activity!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        val unitNameTextOutlineColor =
            if (isNightTheme) activity!!.getColorCompat(R.color.unit_name_dark_outline) else Color.WHITE

        if (showLabels) {
            unitMarker.namePlacemark = mapView?.map?.mapObjects?.addPlacemark(
                toPoint(
                    unitMarker.latitude,
                    unitMarker.longitude
                )
            )!!.apply {
                setIcon(
                    ImageProvider.fromBitmap(
                        createOutlinedTextBitmap(
                            unitMarker.name,
                            activity!!.resources.displayMetrics.density,
                            activity!!.getColorCompat(R.color.colorPrimary),
                            unitNameTextOutlineColor
                        )
                    )
                )

                zIndex = if (unitMarker.showDirection) 27f else 26f
                // A negative y anchor puts the anchor point 1.8 icon heights above the label, so
                // the text is drawn below the unit position.
                setIconStyle(IconStyle().setAnchor(PointF(0.5f, -1.8f)))
            }

            routeMarkers?.add(unitMarker.namePlacemark as PlacemarkMapObject)
        }

        val drivers = unitMarker.drivers

        // Driver labels need a non-empty driver list and showDriverNames turned on.
        if (drivers != null && drivers.isNotEmpty() && showDriverNames) {
            unitMarker.driversPlacemark = mapView?.map?.mapObjects?.addPlacemark(
                toPoint(
                    unitMarker.latitude,
                    unitMarker.longitude
                )
            )!!.apply {
                // One driver shows that name; several show the count and a word, for example 3
                // drivers give "3 " followed by the map_drivers string.
                val driverName = if (drivers.size == 1) {
                    drivers.first()
                } else {
                    "${drivers.size} ${activity?.getString(R.string.map_drivers)}"
                }

                setIcon(
                    ImageProvider.fromBitmap(
                        createOutlinedTextBitmap(
                            driverName,
                            activity!!.resources.displayMetrics.density,
                            activity!!.getColorCompat(R.color.colorPrimary),
                            unitNameTextOutlineColor
                        )
                    )
                )

                zIndex = if (unitMarker.showDirection) 27f else 26f

                // The -2.8 anchor moves the driver label one icon height further down, below the
                // name label, when names are shown.
                if (showLabels)
                    setIconStyle(IconStyle().setAnchor(PointF(0.5f, -2.8f)))
                else
                    setIconStyle(IconStyle().setAnchor(PointF(0.5f, -1.8f)))
            }

            routeMarkers?.add(unitMarker.driversPlacemark as PlacemarkMapObject)
        }

        // Listeners are notified after all placemarks exist, so they can read the new placemark
        // fields.
        markerMoveListener?.onMarkerEvent(unitMarker)
    }

    /**
     * Removes the icon and both label placemarks, ignoring any that are null, then notifies
     * markerRemoveListener. routeMarkers still holds the removed placemarks.
     */
    override fun removeUnitMarker(unitMarker: MapUnitMarker) {
        // A marker of another map engine holds no placemarks of this map.
        if (unitMarker !is UnitMarker) return
        removeMapObject(unitMarker.placemark)
        removeMapObject(unitMarker.namePlacemark)
        removeMapObject(unitMarker.driversPlacemark)
        markerRemoveListener?.onData(unitMarker)
    }

    /**
     * Affects only driver labels that setMarkerBitmap creates after this call.
     */
    override fun setDriverLabelVisible(enabled: Boolean) {
        showDriverNames = enabled
    }

}
