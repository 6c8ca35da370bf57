/*
 * Drives the monitoring map on top of the inherited map controller and switches between three
 * modes: all units, one unit's info and one unit's history. Unit markers arrive through
 * updateUnitMarkers or setUnitMarkers and are cached so that the camera, following and zooming
 * logic can use them later. Event markers for a selected event and an optional speeding event are
 * shown, centered and hidden as the selection changes. The camera position is shared through the
 * companion object, saved by updateCamera and onReady and reapplied on return to monitoring.
 * isMapLocked, cameraPending and historyRestored decide whether updateCamera moves the camera.
 */
package monitoring

import android.os.Bundle
import app.list.dpToPx
import app.map.MapController
import app.map.MapReadyCallback
import app.map.ReadyListener
import app.map.ToggleListener
import app.map.CameraPosition2
import app.map.entities.EventMarker
import app.map.entities.UnitMarker
import com.jalberix.wialon.domain.entities.UnitEvent

class MonitoringMapController : MapController, ToggleListener,
    ReadyListener {

    /**
     * Set by onToggle from fromUserAction; while true, updateCamera leaves the camera alone
     * entirely.
     */
    var isMapLocked: Boolean = false

    /**
     * While true, the next updateCamera redraws the cached markers instead of saving the position.
     * refreshUnitMarkers sets it again, and selectUnit, onReady and updateCamera clear it.
     */
    var cameraPending: Boolean = true

    /**
     * Every change shows the build-track button only in history mode and hides the location
     * button, whatever the new mode is.
     */
    var mapState = MapState.MAP_MONITORING
        set(value) {
            field = value
            setBuildTrackButtonVisible(value == MapState.MAP_UNIT_HISTORY)
            setLocationButtonVisible(false)
        }

    var selectedMarker: EventMarker? = null
    private var speedingMarker: EventMarker? = null
    var unitMarker: UnitMarker? = null
    var cachedUnitMarkers: List<UnitMarker>? = null
    /**
     * False while the history camera should still center on the event markers; updateCamera reads
     * it and setEventMode, selectUnit and onReady change it.
     */
    private var historyRestored = false

    constructor(args: Bundle) : super(args)

    constructor() : super(false)

    init {
        setLayerListener(this)
        mapMoveListener = this
    }

    fun clearSelectedMarker() {
        removeSelectedMarker(selectedMarker)
    }

    /**
     * Hides the given marker but clears selectedMarker in every case, even when the argument is a
     * different marker or null.
     */
    fun removeSelectedMarker(markerToRestore: EventMarker?) {
        markerToRestore?.let {
            hideEventMarker(it)
        }
        selectedMarker = null
    }

    fun removeSpeedingMarker() {
        speedingMarker?.let {
            hideEventMarker(it)
            speedingMarker = null
        }
    }

    /**
     * Remembers the heights so refreshMapPadding can reapply them, then pads only the top and
     * bottom.
     */
    fun setMapPadding(panelHeight: Int, navigationHeight: Int) {
        paddingTop = panelHeight
        paddingBottom = navigationHeight
        setMapPadding(0, panelHeight, 0, navigationHeight)
    }

    private var paddingTop = 0
    private var paddingBottom = 0
    private var unitFollowing = false

    /**
     * The selected event's marker, the one selectUnit placed.
     */
    var eventMarker: EventMarker?
        get() = selectedMarker
        set(value) {
            selectedMarker = value
        }

    /**
     * The map's status bar style: dark icons over a light map, light icons over a dark one;
     * null until the map's style is known.
     */
    val lightStatusBar: Boolean?
        get() = darkMode?.let { !it }

    fun registerMapReadyListener(listener: MapReadyCallback) {
        setTrackController(listener)
    }

    /**
     * Goes through the two-argument overload above, so these values are also stored for
     * refreshMapPadding.
     */
    fun initMapPadding(top: Int, bottom: Int) {
        setMapPadding(top, bottom)
    }

    fun refreshMapPadding(animate: Boolean) {
        setMapPadding(0, paddingTop, 0, paddingBottom, animate)
    }

    fun showEventMarker(event: UnitEvent) {
        selectUnit(event)
    }

    fun showSpeedingEvent(speedingEvent: UnitEvent, parentTripEvent: UnitEvent) {
        selectSpeedingEvent(speedingEvent, parentTripEvent)
    }

    fun removeMarker(marker: EventMarker) {
        hideEventMarker(marker)
    }

    /**
     * The build-track button is shown only for an event whose track can be played back.
     */
    fun setTrackAvailable(available: Boolean) {
        setBuildTrackButtonVisible(available)
    }

    /**
     * Cached first so refreshUnitMarkers has something to draw; nothing is drawn until the map has
     * loaded.
     */
    fun setUnitMarkers(markers: List<UnitMarker>) {
        cachedUnitMarkers = markers
        refreshUnitMarkers()
    }

    /**
     * While following, every marker update centers on the followed unit.
     */
    fun setUnitFollowing(following: Boolean) {
        unitFollowing = following
        if (following) {
            followedMarker()?.let { centerOnUnitMarker(it) }
        }
    }

    /**
     * The companion's followed id wins over the current unit marker's id: followed id 7 with unit
     * marker 3 picks the cached marker with id 7. Null when neither id exists or the id is not in
     * the cache.
     */
    private fun followedMarker(): UnitMarker? {
        val id = followedUnitId ?: unitMarker?.id ?: return null
        return cachedUnitMarkers?.firstOrNull { it.id == id }
    }

    /**
     * Frames all units: one unit is centered, several are fitted into the visible map.
     */
    fun zoomToUnits() {
        // Hidden markers are ignored, and a null cache or no visible marker leaves the camera
        // untouched.
        val markers = cachedUnitMarkers?.filter { !it.isHidden } ?: return
        if (markers.isEmpty()) return
        if (markers.size == 1) {
            centerOnUnitMarker(markers[0], false)
            return
        }
        // Bounds go west, south, east, north: markers at (lon 10, lat 50) and (lon 12, lat 48)
        // give 10, 48, 12, 50, with 48 dp of padding converted to pixels.
        moveToBounds(
            markers.minOf { it.longitude }, markers.minOf { it.latitude },
            markers.maxOf { it.longitude }, markers.maxOf { it.latitude },
            dpToPx(48f)
        )
    }

    fun moveToMarker(marker: UnitMarker, animate: Boolean) {
        centerOnUnitMarker(marker, animate)
    }

    /**
     * Back to monitoring, with the camera where it was before a unit was opened.
     */
    fun restoreCamera() {
        resetToMonitoring()
        // With no saved position, only the mode, markers and zoom buttons are reset.
        lastCameraPosition?.let {
            setCameraPosition(it)
            setZoomOutVisible(true)
        }
    }

    fun updateCameraDefault() {
        updateCamera()
    }

    fun showMyLocation() {
        locationMarker?.let { centerOnUnitMarker(it, false) }
    }

    fun clearTrack() {
        removeSpeedingMarker()
    }

    fun isTrackShown(): Boolean {
        return selectedMarker?.trackLine != null || speedingMarker?.trackLine != null
    }

    fun hideTrack() {
        clearSelectedMarker()
        removeSpeedingMarker()
    }

    /**
     * In event mode the history camera centers on the selected event; out of it, it stays.
     */
    fun setEventMode(enabled: Boolean) {
        historyRestored = !enabled
    }


    fun resetToMonitoring() {
        mapState = MapState.MAP_MONITORING
        clearSelectedMarker()
        removeSpeedingMarker()
        updateMapLayers(false)
    }

    fun selectUnit(event: UnitEvent, reportSelectState: Boolean = true) {
        // Clearing the flag lets the next history camera update center on the new marker.
        historyRestored = false

        // The previous speeding and selected markers are hidden before the new marker replaces
        // them, so the old ones are not left on the map.
        removeSpeedingMarker()
        selectedMarker?.let { hideEventMarker(it) }

        selectedMarker = createEventMarker(event)
        selectedMarker?.let { marker ->
            showEventMarker(marker)
            // Callers passing false, as selectSpeedingEvent does, center on a different marker
            // themselves.
            if (reportSelectState) {
                centerOnEventMarker(marker)
            }
        }

        // Cleared even when no marker was created, so updateCamera goes past its pending branch.
        cameraPending = false
    }

    fun selectSpeedingEvent(speedingEvent: UnitEvent, parentTripEvent: UnitEvent) {
        historyRestored = false
        // Only a type above -2 gets its own speeding marker; otherwise just the parent trip is
        // selected and centered.
        val isSpeedingEvent = speedingEvent.type > -2

        if (isSpeedingEvent) {
            // The trip is selected without centering so the camera ends on the speeding marker.
            // selectUnit also hides any earlier speeding marker before the new one is stored.
            selectUnit(parentTripEvent, false)

            speedingMarker = createEventMarker(speedingEvent)
            speedingMarker?.let { marker ->
                showEventMarker(marker)
                centerOnEventMarker(marker)
            }
        } else {
            selectUnit(parentTripEvent)
        }
    }

    override fun onToggle(fromUserAction: Boolean) {
        // A user toggle locks the camera and lets the zoom buttons show; any other toggle unlocks
        // the camera and hides both zoom buttons.
        isMapLocked = fromUserAction
        updateMapLayers(fromUserAction)
    }

    override fun onReady() {
        // Keeps a position that is already saved, possibly by another controller through the
        // shared companion, and captures the current camera only when none exists.
        lastCameraPosition = lastCameraPosition ?: getCameraPosition()
        updateMapLayers(true)
        cameraPending = false
        // In history mode the ready callback marks history as restored, so later camera updates
        // stop recentering on the event markers.
        if (mapState == MapState.MAP_UNIT_HISTORY && !historyRestored) {
            historyRestored = true
        }
    }

    override fun updateUnitMarkers(unitMarkers: List<UnitMarker>) {
        // The cache is replaced after the base class handles the list, then the camera logic and
        // following run on the new markers.
        super.updateUnitMarkers(unitMarkers)
        cachedUnitMarkers = unitMarkers
        updateCamera()
        if (unitFollowing) {
            followedMarker()?.let { centerOnUnitMarker(it) }
        }
    }

    fun refreshUnitMarkers() {
        if (isMapLoaded) {
            cachedUnitMarkers?.let {
                showUnitMarkers(it)
                // Marks the camera as pending so the next updateCamera redraws these markers and
                // resets unitMarker instead of saving the position.
                cameraPending = true
            }
        }
    }

    fun updateMapLayers(allowChanges: Boolean) {
        when (mapState) {
            // Monitoring shows at most the zoom-out button and the unit modes at most the zoom-in
            // one; allowChanges false hides both.
            MapState.MAP_MONITORING -> {
                setZoomOutVisible(allowChanges)
                setZoomInVisible(false)
            }

            MapState.MAP_UNIT_INFO, MapState.MAP_UNIT_HISTORY -> {
                setZoomOutVisible(false)
                setZoomInVisible(allowChanges)
            }
        }
    }

    fun restoreCameraPosition(panelPeekHeight: Int, buttonsPeekHeight: Int) {
        setMapDragEnabled(true)
        setMapPadding(panelPeekHeight, buttonsPeekHeight)
        setButtonsVisible(true)
        // Only monitoring gets the saved camera back; in the unit modes the camera stays where it
        // is.
        if (mapState == MapState.MAP_MONITORING) {
            lastCameraPosition?.let {
                setCameraPosition(it)
                setZoomOutVisible(true)
            }
        }
    }

    fun updateCamera(speedingTrack: Boolean = false) {
        if (!isMapLocked) {
            val markers = cachedUnitMarkers

            if (cameraPending) {
                // Markers are redrawn only when the map is loaded, markers are cached and the mode
                // is monitoring, and clearing unitMarker then skips the centering just below.
                // Otherwise pending stays set and the current unitMarker, if any, is centered.
                if (isMapLoaded && markers != null && mapState == MapState.MAP_MONITORING) {
                    showUnitMarkers(markers)
                    cameraPending = false
                    unitMarker = null
                }

                unitMarker?.let {
                    centerOnUnitMarker(it)
                }

                // A pending pass never saves the camera position.
                return
            }

            // In history mode the speeding marker takes precedence over the selected one
            if (mapState == MapState.MAP_UNIT_HISTORY && !historyRestored) {
                speedingMarker?.let { centerOnEventMarker(it) }
                    ?: selectedMarker?.let { centerOnEventMarker(it) }
            }

            // Returning from a speeding track in monitoring restores the saved camera; every other
            // pass, history included, stores the current camera as the new saved position.
            if (mapState == MapState.MAP_MONITORING && speedingTrack) {
                lastCameraPosition?.let {
                    setCameraPosition(it)
                    setZoomOutVisible(true)
                }
            } else {
                lastCameraPosition = getCameraPosition()
            }
        }
    }

    /**
     * Companion state is shared by every controller instance, so the camera position and followed
     * unit outlive any single controller.
     */
    companion object MapModes {
        private var lastCameraPosition: CameraPosition2? = null

        /**
         * The unit the map follows, shared like the camera position; null follows the selected one.
         */
        private var followedUnitId: Long? = null

        fun setFollowedUnit(unitId: Long?) {
            followedUnitId = unitId
        }

        fun saveCameraPosition(position: CameraPosition2?) {
            lastCameraPosition = position
        }

        enum class MapState {
            MAP_MONITORING, MAP_UNIT_INFO, MAP_UNIT_HISTORY
        }
    }
}
