package app.map

import android.graphics.Bitmap
import android.graphics.Point
import app.layers.MapLayerType
import app.mapmodel.CameraPosition2
import app.mapmodel.EventMarker
import app.mapmodel.GeoPoint
import app.mapmodel.GeoRect
import app.mapmodel.TrackMapEventMarker
import app.mapmodel.UnitMarker
import app.model.UnitModel
import app.velrator.VelraTor
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * Map operations expressed in app types such as UnitMarker, EventMarker and GeoPoint, so callers
 * never touch engine-specific objects.
 */
interface MapListener {

    fun addMarker(event: UnitEvent): TrackMapEventMarker

    fun addOverlayMarker(event: UnitEvent): EventMarker

    fun buildPointMarker(latitude: Double, longitude: Double): UnitMarker

    fun buildLocationMarker(location: Location, icon: Bitmap): UnitMarker

    fun updateLocationMarker(marker: UnitMarker, location: Location): UnitMarker

    fun buildClusterMarker(unit: UnitModel, overlayNext: Boolean): UnitMarker

    fun setMarkerPosition(marker: UnitMarker, position: Pair<Double, Double>)

    fun setClickMarkerVisibility(visible: Boolean)

    fun selectMarker(marker: UnitMarker)

    fun removeMarkers(markers: List<UnitMarker>)

    fun removeOverlay(overlay: EventMarker)

    fun showOverlay(overlay: EventMarker)

    fun addMarkerListener(listener: MarkerListener)

    fun removeAllOverlays()

    fun setTraffic(enabled: Boolean)

    fun getCameraPosition(): CameraPosition2

    /**
     * Padding is given per side in pixels. moveCameraTo, by contrast, takes one padding value for
     * all sides.
     */
    fun setMapPadding(leftPx: Int, topPx: Int, rightPx: Int, bottomPx: Int, animate: Boolean)

    /**
     * Default no-op, so implementations with nothing to release need not override it.
     */
    fun onDestroy() {}

    /**
     * Default no-op, so implementations without location display may ignore it.
     */
    fun setMyLocationEnabled(enabled: Boolean) {}

    fun removeEventMarker(marker: TrackMapEventMarker)

    fun updateEventMarker(marker: TrackMapEventMarker)

    fun addEventMarker(latitude: Double, longitude: Double): TrackMapEventMarker

    fun setEventMarkerIcon(marker: TrackMapEventMarker, icon: Bitmap)

    fun updateOverlay(overlay: EventMarker)

    fun setCameraIdleListener(listener: CameraIdleListener)

    fun fitBounds(first: GeoPoint, second: GeoPoint, animate: Boolean)

    fun scrollBy(dx: Int, dy: Int)

    fun setTileSource(name: String, url: String)

    fun showTrace(trace: VelraTor)

    fun getZoom(): Float

    fun setMarkerVisible(marker: UnitMarker, visible: Boolean)

    fun toScreenPoint(latitude: Double, longitude: Double): Point

    fun highlightTrace(trace: VelraTor, start: Int, end: Int)

    /**
     * Paired with removeMapClickListener; pass the same instance there to unregister.
     */
    fun addMapClickListener(listener: MapClickListener)

    fun clearMap()

    fun setOverlaySource(name: String, url: String)

    fun removeMapClickListener(listener: MapClickListener)

    fun setGesturesEnabled(enabled: Boolean)

    fun setZoom(zoom: Float)

    fun getVisibleRegion(): GeoRect

    fun getMarkerInfoAdapter(): MarkerInfoAdapter

    fun fromScreenPoint(x: Float, y: Float): GeoPoint

    fun setCameraMoveStartedListener(listener: CameraMoveStartedListener)

    fun setMapLoadedListener(listener: MapLoadedListener)

    fun moveCameraTo(bounds: GeoRect, padding: Int)

    fun setMarkerSelected(marker: UnitMarker, selected: Boolean)

    fun moveCamera(position: CameraPosition2)

    fun setMarkerInfoAdapter(adapter: MarkerInfoAdapter)

    fun setCameraMoveListener(listener: CameraMoveListener)

    fun setMapLongClickListener(listener: MapLongClickListener)

    fun addLayer(type: MapLayerType, name: String, url: String, id: Long, visible: Boolean)

    fun setMarkerDragListener(listener: MarkerDragListener)

    fun setMarkerIcon(marker: UnitMarker, icon: Bitmap)

    /**
     * The empty companion object allows extension functions to be declared on MapListener itself.
     */
    companion object
}
