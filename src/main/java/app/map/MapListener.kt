package app.map

import android.graphics.Bitmap
import android.graphics.Point
import layers.MapLayerType
import app.map.entities.EventMarker
import app.map.entities.TrackMapEventMarker
import app.map.entities.UnitMarker
import app.model.UnitModel
import app.velrator.Trace
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * Map operations expressed in app types such as UnitMarker, EventMarker and GeoPoint, so callers
 * never touch engine-specific objects. Each map engine (Google, Yandex, VTM) implements it; a marker
 * passed in was made by the same engine.
 */
interface MapListener {

    /** Builds the marker of a track event; it is drawn once setMarkerIcon gives it an icon. */
    fun addUnitMarker(unitEvent: UnitEvent): TrackMapEventMarker

    fun removeMarker(marker: TrackMapEventMarker)

    /**
     * Padding is given per side in pixels. animateToRegion, by contrast, takes one padding value
     * for all sides.
     */
    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean)

    /** Moves the camera onto a history event: its point, or the whole route of a trip. */
    fun moveCameraToEvent(overlay: EventMarker)

    /** The listener is called after the camera was moved by a gesture. */
    fun setLayerOptions(listener: ReadyListener?)

    fun createLocationMarker(location: Location, icon: Bitmap): UnitMarker

    fun setGesturesEnabled(enabled: Boolean)

    /** Marks the start and end of a route; place marks a route that starts and ends in one place. */
    fun addRouteEndMarkers(first: GeoPoint, second: GeoPoint, place: Boolean)

    /** Limits the zoom to minZoom..maxZoom. */
    fun setZoomLimits(minZoom: Int, maxZoom: Int)

    /** Draws the session's render layer (geofences) again. */
    fun redrawSessionLayer(baseUrl: String, sessionId: String)

    /** Removes a unit's trace from the map. */
    fun removeTrace(trace: Trace)

    fun getZoom(): Float

    /** Centres the camera on the marker, at zoom 16 when selected. */
    fun setMarkerSelected(marker: UnitMarker, selected: Boolean)

    fun createClusterMarker(unit: UnitModel, highlighted: Boolean): UnitMarker

    fun createUnitOverlay(event: UnitEvent): EventMarker

    fun toScreenPoint(latitude: Double, longitude: Double): Point

    /** Draws a unit's trace in mainColor over an outline in borderColor. */
    fun drawTrace(trace: Trace, mainColor: Int, borderColor: Int)

    /** Moves the camera so that all the given markers are visible. */
    fun moveCameraToMarkers(markers: List<UnitMarker>)

    /** The listener receives what a tapped marker stands for (a cluster of units). */
    fun setRouteListener(listener: ResultListener?)

    fun createMarker(latitude: Double, longitude: Double): TrackMapEventMarker

    /** Shows again the route and unit markers that highlightMarker hid. */
    fun clearMap()

    /** Adds the session's render layer (geofences) over the map. */
    fun addSessionLayer(baseUrl: String, sessionId: String)

    /** The listener receives what a tapped track event marker stands for. */
    fun setLocationListener(listener: ResultListener?)

    /** Hides the route and unit markers and centres on the track event. */
    fun highlightMarker(marker: TrackMapEventMarker)

    /** Shows or hides the unit name labels. */
    fun setUnitLabelsVisible(enabled: Boolean)

    /**
     * Default no-op, so implementations with nothing to cancel need not override it.
     */
    fun onTrackingCleared() {}

    /** Turns the map to the given bearing in degrees. */
    fun setBearing(bearing: Float)

    fun setMarkerIcon(marker: TrackMapEventMarker, icon: Bitmap)

    fun getCameraPosition(): CameraPosition2

    /** The listener is called whenever the camera moves. */
    fun setMapClickListener(listener: MapMoveListener?)

    fun getVisibleRegion(): GeoRect

    fun getMapOptions(): FinishedListener?

    /** The listener is called once the map is ready. */
    fun setMapOptions(listener: FinishedListener?)

    fun fromScreenPoint(x: Float, y: Float): GeoPoint?

    /** Centres the camera on the marker, at zoom 16 when visible is set. */
    fun setMarkerVisible(marker: UnitMarker, visible: Boolean)

    /** The listener is called when a unit marker is drawn or moved. */
    fun addMarkerListener(listener: MarkerListener?)

    fun setMarkerPosition(marker: UnitMarker, position: Pair<Double, Double>)

    fun setMapLongClickListener(listener: TapListener?)

    fun setOnMapClickListener(listener: ZoomListener?)

    /**
     * Shows or hides traffic. Default no-op, so implementations without a traffic layer may
     * ignore it.
     */
    fun setTrafficEnabled(enabled: Boolean) {}

    /** The listener is called when the zoom changes. */
    fun setMapGestureListener(listener: ActionListener?)

    fun animateToRegion(bounds: GeoRect, padding: Int)

    /** The listener is called when a unit marker is removed. */
    fun setCameraListener(listener: DataListener?)

    fun createPointMarker(latitude: Double, longitude: Double): UnitMarker

    fun setCameraPosition(position: CameraPosition2)

    fun updateLocationMarker(marker: UnitMarker, location: Location): UnitMarker

    /** Removes the session's render layer. */
    fun clearSessionLayer()

    /** Draws the unit marker with the given icon, with its name and drivers labels. */
    fun setMarkerBitmap(marker: UnitMarker, icon: Bitmap)

    fun removeUnitMarker(marker: UnitMarker)

    /** Shows or hides the drivers labels. */
    fun setDriverLabelVisible(visible: Boolean)

    /** Shows the given base map layer. */
    fun showBaseLayer(layer: MapLayerType, baseUrl: String, sessionId: String, userId: Long, reload: Boolean)

    /** Takes a history event off the map. */
    fun removeEventOverlay(overlay: EventMarker)

    /** Puts a history event on the map. */
    fun addEventOverlay(overlay: EventMarker)

    /**
     * The empty companion object allows extension functions to be declared on MapListener itself.
     */
    companion object
}
