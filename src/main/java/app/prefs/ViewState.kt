/*
 * Keeps the screen's flags and strings in one process-wide mutable object that callers read and
 * write directly. The derived properties are recomputed from the current flags on each read, so
 * they never go stale but also signal no change. isSliderAllowed and isTrackingAvailable feed
 * canShowAll, canFollow and canNavigate.
 */
package app.prefs

object ViewState {

    var isSyncing: Boolean = true
    /**
     * isPremium and isInitialLoaded are both true by default, so isTrackingAvailable, canShowAll
     * and canFollow read true before any flag is set.
     */
    var isPremium: Boolean = true
    var isReady: Boolean = false
    var isDataComplete: Boolean = true
    var isLocked: Boolean = false
    var isRouteLoaded: Boolean = false
    var isZoomed: Boolean = false
    var isRouteFinished: Boolean = false
    var isPinned: Boolean = false
    var isSnapping: Boolean = false
    var isReportsReady: Boolean = true
    var isReportsLoading: Boolean = false
    var isInitialLoaded: Boolean = true
    var isFollowing: Boolean = false
    var isRouteMode: Boolean = false
    var isSelectionActive: Boolean = false
    var isRouteSearch: Boolean = false
    var isMapReady: Boolean = true
    var isGpsReady: Boolean = false
    var isMapInitialized: Boolean = false
    var isTrackLayerReady: Boolean = true

    var isDataAvailable: Boolean = false
    var isRouteSelected: Boolean = false
    var isTracksVisible: Boolean = true

    var isSaved: Boolean = false
    var isMapMoving: Boolean = false
    /** Whether geofences can be made from a point of the map (the long-tap menu of the map). */
    var isGeoFencesEnabled: Boolean = true

    var isTrackingEnabled: Boolean = false
    var isSyncEnabled: Boolean = false
    var isNotificationsActionEvent: Boolean = false
    var isReportsLoaded: Boolean = false
    var showAltitude: Boolean = false
    var isSliderEnabled: Boolean = false
    var isCacheEnabled: Boolean = false
    var isCacheValid: Boolean = true
    var isDirty: Boolean = false
    var isRefreshing: Boolean = false
    var isDebug: Boolean = false
    var isLegendVisible: Boolean = true
    var showAllTracks: Boolean = true
    var showAllTracksAllowed: Boolean = true
    var cachedOnly: Boolean = true
    var isSliderVisible: Boolean = true

    /**
     * hasSearchText tests only for emptiness, so a string of spaces counts as a search.
     */
    var searchText: String = ""
    /** Shown name of the mobile map provider whose key is in searchText; "" when there is none. */
    var lastMessage: String = ""
    var selectedName: String = ""
    var secondaryText: String = ""

    var unitNames: List<String> = emptyList()

    val hasSearchText: Boolean
        get() = searchText.isNotEmpty()

    /** Runs [job] only while data is available and a search text is set. */
    fun runIfDataAvailableWithSearch(job: () -> Unit) {
        // Same test as isDataAvailableWithSearch. The job runs at once on the caller's thread;
        // when the test fails it is skipped without any signal.
        if (isDataAvailable && hasSearchText) {
            job()
        }
    }

    val isSliderAllowed: Boolean
        get() = isSliderEnabled && isZoomed

    /**
     * Reduces to isInitialLoaded && (isPremium || isSliderEnabled). For example, premium false,
     * slider enabled and initial loaded gives true, while isInitialLoaded=false always gives
     * false.
     */
    val isTrackingAvailable: Boolean
        get() = (!isPremium && isSliderEnabled && isInitialLoaded) ||
                (isPremium && isInitialLoaded)

    /**
     * A non-premium user also needs isSliderAllowed. With the slider enabled but isZoomed=false
     * this is false, even when tracking is available.
     */
    val canShowAll: Boolean
        get() = isTrackingAvailable && (isPremium || isSliderAllowed)

    val canFollow: Boolean
        get() = isTrackingAvailable && (isPremium || (isFollowing && isSliderAllowed))

    /**
     * Premium does not skip isRouteFinished, so this is false for everyone until a route is
     * finished.
     */
    val canNavigate: Boolean
        get() = isRouteFinished && isTrackingAvailable && (isPremium || isSliderAllowed)

    val canShowAltitude: Boolean
        get() = isPremium || showAltitude

    val isTracking: Boolean
        get() = isTrackingEnabled && isSyncing

    val areReportsAvailable: Boolean
        get() = isReportsLoading && isReportsReady

    val isReadyAndDataComplete: Boolean
        get() = isReady && isDataComplete

    val isMapAndGpsReady: Boolean
        get() = isMapReady && isGpsReady

    val isMapReadyWithTrackLayer: Boolean
        get() = isMapInitialized && isTrackLayerReady

    /**
     * isGpsReady starts false, so this stays false until it is set, even when isRouteSearch is
     * true.
     */
    val isRouteSearchReady: Boolean
        get() = isRouteSearch && isMapAndGpsReady

    val isCacheAvailable: Boolean
        get() = isCacheEnabled && isCacheValid

    val isDataAvailableWithSearch: Boolean
        get() = isDataAvailable && hasSearchText

    val isRouteSelectedAndTracksVisible: Boolean
        get() = isRouteSelected && isTracksVisible

    val isPremiumOrSelection: Boolean
        get() = isPremium || isSelectionActive

    /**
     * Map provider services the app can show, matched against the session's provider list.
     */
    fun supportedMapServices(): List<String> = listOf("yandex")
}
