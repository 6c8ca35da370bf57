/*
 * Hosts a swappable map engine as a child controller and draws units, the user's own position,
 * unit traces, event markers, geofences and on-map buttons over it. The presenter delivers
 * settings through applySettings, which decides whether setupMapType must rebuild the map.
 * setupMapType attaches or reuses a MapListener under the tag "GOOGLE_MAP", wires its listeners
 * and builds two cluster managers on it. Its FinishedListener then restores zoom limits, base
 * layer, padding, the session layer, the location marker and a saved camera. A main-looper
 * CameraHandler runs the scale-line fade and compass loops, and the location button's state lives
 * in targetImageView's tag.
 */
package app.map

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.map.clustering.Cluster
import app.map.clustering.ClusterIconGenerator
import app.map.clustering.ClusterIconGenerator2
import app.map.clustering.ClusterManager
import app.map.clustering.TrackClusterManager
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.CatchTouchFrameLayout
import com.jalberix.wialon_local_1504.R
import app.ui.binding.BaseMapBinding
import app.dialogs.DialogUtils
import ui.map.google.GoogleMapController
import java.lang.ref.WeakReference
import kotlin.math.pow
import kotlin.math.sqrt
import layers.MapLayerType
import app.map.MapTypeSettings.Companion.MapType
import app.map.entities.EventMarker
import app.map.entities.TrackMapEventMarker
import app.events.UnitEventType
import app.map.entities.UnitMarker
import app.mapsettings.MapSettingsController
import app.model.UnitModel
import app.navigation.BaseMvpFragment
import app.prefs.ViewState
import app.velrator.TraceViewModel
import app.list.dpToPx
import app.list.hide
import app.list.toBitmap
import app.list.setViewsVisible
import app.list.show
import app.navigation2.showNavigationAppsChooser
import app.map.vtm.VtmMapController
import map.tileurl.YandexMapController
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The three flags fixed at construction choose the variant: a tracks map ignores taps, records no
 * positions and keeps its tracks layer, while the notifications and geofence flags are only
 * forwarded to presenter.loadMapSettings. Most map calls go through the nullable mapController, so
 * they do nothing before setupMapType and after onDestroyView.
 */
open class MapController : BaseMvpFragment<TrackingMapView, TrackingPresenter>, TrackingMapView {

    /**
     * Written only by setupMapType: null unless the configuration's uiMode check passes, and then
     * true only for two of the MapLayerType ids or the MAP_VTM type.
     */
    var darkMode: Boolean? = null
        private set

    /**
     * These flags are copied into args by the first constructor and read back by the Bundle
     * constructor, so a recreated controller gets the same variant.
     */
    private var isNotificationsMap = false
    private var isGeofenceMap = false
    private var isTracksMap = false

    private lateinit var binding: BaseMapBinding

    /**
     * Lazy because the activity is not attached at construction; the first access casts activity
     * to MainActivity, so it must happen while attached.
     */
    private val trackManagerLazy: Lazy<TraceViewModel> = lazy {
        (activity as MainActivity).traceViewModel
    }

    private val trackManager: TraceViewModel
        get() = trackManagerLazy.value

    /**
     * The handler holds only this weak reference, so delayed messages still queued do not keep a
     * destroyed controller alive.
     */
    private var selfReference: WeakReference<MapController> = WeakReference(this)

    private val handler: CameraHandler = CameraHandler(selfReference)

    /**
     * The current engine: set by setupMapType, set to null at the start of every rebuild and in
     * onDestroyView.
     */
    private var mapController: MapListener? = null

    /**
     * Both cluster managers are recreated on each setupMapType and bound to that call's engine.
     */
    private var unitClusterManager: ClusterManager<UnitMarker>? = null
    private var geofenceClusterRenderer: ClusterIconGenerator2<TrackMapEventMarker>? = null
    private var trackClusterManager: TrackClusterManager<TrackMapEventMarker>? = null

    /**
     * Its onReady runs from the FinishedListener each time a map finishes loading.
     */
    var mapMoveListener: ReadyListener? = null

    private var trackController: MapReadyCallback? = null

    /**
     * Default long-tap handler forwards to the presenter unless this is a tracks map. setupMapType
     * hands the current value to the engine, so a listener set through setMapViewListener takes
     * effect only at the next rebuild.
     */
    private var mapViewListener: TapListener? = object : TapListener {
        override fun onTap(latitude: Double, longitude: Double, padding: Int) {
            if (!isTracksMap) {
                presenter.onMapTap(latitude, longitude, padding)
            }
        }
    }

    /**
     * Resolved from theme colors in onCreateView when an activity exists; used as the two colors
     * of every drawTrace call.
     */
    var primaryColor = Color.BLUE
        private set
    var whiteColor = Color.WHITE
        private set

    /**
     * The ready listener and trackController are read when the map finishes; mapEventListener is
     * read both at button clicks and when setupMapType passes it to the engine.
     */
    private var mapReadyListener: FinishedListener? = null
    private var mapEventListener: ZoomListener? = null
    /**
     * Default no-op; the centerOnOneUnit button calls whatever lambda is stored at click time.
     */
    private var onZoomInAction: () -> Unit = { }
    private var layerListener: ToggleListener? = null
    /**
     * Default no-op; bound to the buildTrack button, looked up at click time.
     */
    private var onZoomOutAction: () -> Unit = { }

    private var unitClusterRenderer: ClusterIconGenerator<UnitMarker>? = null

    /**
     * Last own position from the presenter; it stays set after tracking is disabled, so
     * re-enabling can create a marker at once.
     */
    var location: Location? = null
        private set
    /**
     * Marker of the own position on the current engine; removed and, if tracking is on, created
     * again after each map rebuild.
     */
    var locationMarker: UnitMarker? = null
    var cameraMoveListener: MapMoveListener? = null
    /**
     * True while an event with a track line is shown; the traffic layer stays off while it is
     * true. Cleared by updateUnitMarkers, hideEventMarker and by creating the location marker in
     * following mode.
     */
    var locationFollowSuspended = false

    /**
     * clustering, useIcon, useUnitName, useDriverName and useGoogleTraffic hold the last applied
     * values; applySettings compares them with new settings to decide on a rebuild.
     */
    private var addressVisible = false
    private var clustering = false
    private var useIcon = false
    private var useUnitName = false
    private var useDriverName = false
    var useGoogleTraffic = false
        private set

    /**
     * Registered as the engine's gesture listener; after a camera change both cluster managers
     * recompute their groups.
     */
    private val cameraIdleListener: ActionListener = object : ActionListener {
        override fun onAction() {
            unitClusterManager?.recluster()
            trackClusterManager?.scheduleClustering()
        }
    }

    /**
     * Replaced by the owner to receive taps; onResult gets either a Cluster or a single
     * UnitMarker. The property is read at tap time inside the cluster click listener.
     */
    var unitClusterListener: ResultListener = object : ResultListener {
        override fun onResult(any: Any?) {}
    }
    /**
     * Receives taps on event-marker clusters; onResult gets a Cluster or a single
     * TrackMapEventMarker.
     */
    var trackClusterListener: ResultListener = object : ResultListener {
        override fun onResult(any: Any?) {}
    }

    private var buttonsVisible = false
    var isMapLoaded = false
    /**
     * A constant true, so every intercepted touch records its time.
     */
    val isUserTouched = true
    /**
     * Time in milliseconds of the last map touch; 0 means no touch yet, which makes a WHAT_FADE
     * message do nothing.
     */
    private var lastTouchTime: Long = 0
    var isShowGeofences = false
        private set
    /**
     * The JvmName keeps the generated setter from clashing with setGeofenceMode(Boolean), which
     * has the same JVM signature.
     */
    @set:JvmName("changeGeofenceMode")
    var geofenceMode = false
    /**
     * sessionId, userId and baseUrl come from the latest settings and are passed to the session
     * layer and base layer calls.
     */
    var sessionId = ""
        private set
    private var userId: Long = 0
    private var baseUrl = ""
    /**
     * True from view creation until the first rebuild; it forces applySettings to rebuild and is
     * passed as the apply flag to setMapLayer.
     */
    var isSettingsPending = true
        private set
    /**
     * Set by onCreateView, setLoadingVisible(true) or a detected difference; consumed and reset at
     * the end of applySettings.
     */
    private var settingsChanged = true
    /**
     * -1 until the first applySettings stores the layer returned by TileUrlProvider.resolveLayer.
     */
    private var mapLayer = -1
    private var useTrace = false
    /**
     * Captured only when the map layer changes and restored, then cleared, once the new map
     * finishes loading.
     */
    var savedCameraPosition: CameraPosition2? = null
    /**
     * Copy of mapPadding taken with the camera so the new engine gets the same top and bottom
     * padding.
     */
    private var savedPadding: Pair<Int, Int>? = null
    /**
     * Top and bottom padding of the last setMapPadding, used to measure the free height in
     * centerOnEventMarker and moveToRect.
     */
    private var mapPadding: Pair<Int, Int>? = null
    /**
     * Starts at -1 so the first camera move with a zoom of 13 or more redraws traces: -1 <= 13
     * and, say, 15 >= 13.
     */
    private var lastZoom = -1.0f
    private var zoomButtonsHidden = true

    /**
     * The flags also go into args so the Bundle constructor can restore them when the framework
     * recreates the controller.
     */
    constructor(isNotificationsMap: Boolean, isGeofenceMap: Boolean = false, isTracksMap: Boolean = false) : super() {
        this.isNotificationsMap = isNotificationsMap
        this.isGeofenceMap = isGeofenceMap
        this.isTracksMap = isTracksMap
        args.putBoolean(EXTRA_IS_NOTIFICATIONS_MAP, isNotificationsMap)
        args.putBoolean(EXTRA_IS_GEOFENCE_MAP, isGeofenceMap)
        args.putBoolean(EXTRA_IS_TRACKS_MAP, isTracksMap)
    }

    /**
     * Missing keys read as false, giving a plain unit map.
     */
    constructor(args: Bundle) : super(args) {
        isNotificationsMap = args.getBoolean(EXTRA_IS_NOTIFICATIONS_MAP)
        isGeofenceMap = args.getBoolean(EXTRA_IS_GEOFENCE_MAP)
        isTracksMap = args.getBoolean(EXTRA_IS_TRACKS_MAP)
    }

    /**
     * Message 0 hides the scale line after 5 seconds without touches,
     * message 1 keeps the compass in sync with the map rotation.
     */
    class CameraHandler(private val controllerReference: WeakReference<MapController>) :
        Handler(Looper.getMainLooper()) {

        /**
         * Both loops reschedule themselves with delayed messages and stop simply by not sending
         * the next one.
         */
        override fun handleMessage(msg: Message) {
            val controller = controllerReference.get()
            // Drops the message when the controller is collected or has no view, which also ends
            // whichever loop sent it.
            if (controller == null || controller.view == null) {
                return
            }

            when (msg.what) {
                // Fade loop, checked every second: while touches keep arriving it keeps the scale
                // line shown; once more than 5000 ms pass since the last touch it fades out.
                // Example: last touch at 10 000 ms, check at 15 200 ms gives 5 200 > 5 000, so it
                // hides and stops.
                WHAT_FADE -> {
                    if (controller.lastTouchTime > 0L) {
                        if (System.currentTimeMillis() - controller.lastTouchTime > 5000L) {
                            controller.setScaleLineVisibility(false)
                            // Repeated touches can queue several WHAT_FADE messages while the line
                            // is still fading in, so all of them are removed to end every copy of
                            // the loop.
                            removeMessages(WHAT_FADE)
                            return
                        }
                        // Shows the line again if an earlier fade had hidden it while touches kept
                        // coming.
                        if (controller.binding.scaleLine.visibility != View.VISIBLE) {
                            controller.setScaleLineVisibility(true)
                        }
                        sendEmptyMessageDelayed(WHAT_FADE, 1000L)
                    }
                }
                // Compass loop started by a compass click: every 10 ms it rotates the compass to
                // the current bearing until the bearing reads exactly 0, then hides it. Without an
                // engine or camera position it stops without rescheduling.
                WHAT_REQUEST_SECOND_ZOOM -> {
                    if (controller.mapController != null) {
                        val cameraPosition = controller.mapController?.getCameraPosition()
                        if (cameraPosition != null) {
                            if (cameraPosition.bearing == 0f) {
                                controller.stopCameraUpdates()
                                return
                            }
                            controller.animateCompassRotation(cameraPosition)
                            sendEmptyMessageDelayed(WHAT_REQUEST_SECOND_ZOOM, 10L)
                        }
                    }
                }
            }
        }

        companion object {
            const val WHAT_FADE = 0
            const val WHAT_REQUEST_SECOND_ZOOM = 1
        }
    }

    /**
     * Stored in targetImageView.tag: DISABLED means no location updates, TRACKING_AND_FOLLOWING
     * means the map keeps selecting the own marker, TRACKING_AT_BACKGROUND means updates continue
     * but the camera is left free.
     */
    private enum class LocationButtonState {
        DISABLED,
        TRACKING_AND_FOLLOWING,
        TRACKING_AT_BACKGROUND
    }

    /**
     * Shows the geofences of the given session on the map.
     *
     * @param sid session id
     * @param clearTracking true if tracking should be stopped first
     */
    private fun applyGeofences(sid: String, clearTracking: Boolean) {
        // With the flag set the presenter refreshes its geofences layer first; the session layer
        // below is added either way.
        if (clearTracking) {
            presenter.refreshGeoFencesLayer()
        }

        // The session layer is built from baseUrl and the given session id; nothing happens before
        // an engine exists.
        mapController?.addSessionLayer(baseUrl, sid)
    }

    /**
     * Hides the compass and stops following the map rotation.
     */
    private fun stopCameraUpdates() {
        // Called from the handler and from showEventMarker, possibly after the view is gone, so it
        // returns without touching binding.
        if (view == null) {
            return
        }

        binding.compassImageView.hide()
        handler.removeMessages(CameraHandler.WHAT_REQUEST_SECOND_ZOOM)
    }

    /**
     * Creates or updates the my location marker.
     *
     * @param centerMap whether the map follows the marker
     */
    private fun updateMyLocationMarker(centerMap: Boolean = true) {
        // The !! accesses below and the engine calls may throw; failures are printed and the
        // marker is left as it was.
        try {
            if (this.location != null && mapController != null) {
                // First fix: creates the marker, switches the button to following and selects the
                // marker, then returns so the state checks below are skipped.
                if (locationMarker == null) {
                    binding.targetImageView.tag = LocationButtonState.TRACKING_AND_FOLLOWING
                    binding.targetImageView.setImageResource(R.drawable.ic_btn_near_me)

                    val bitmap = applicationContext!!.toBitmap(R.drawable.ic_me_map)
                    locationMarker = mapController?.createLocationMarker(this.location!!, bitmap)
                    mapController?.setMarkerSelected(locationMarker!!, true)
                    locationFollowSuspended = false
                    return
                }

                // Later fixes move the existing marker; the engine may return a different marker
                // object, so the reference is replaced.
                locationMarker = mapController?.updateLocationMarker(locationMarker!!, this.location!!)
                if (binding.targetImageView.tag == null) {
                    return
                }

                // Only the following state selects the marker again, passing centerMap through:
                // showLocation passes false, a click on the background-state button passes the
                // default true.
                if (binding.targetImageView.tag is LocationButtonState) {
                    if (binding.targetImageView.tag == LocationButtonState.TRACKING_AND_FOLLOWING) {
                        mapController?.setMarkerSelected(locationMarker!!, centerMap)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Redraws the unit traces on the map.
     */
    private fun updateTracks() {
        // On a unit map with a cluster manager that holds no items there is nothing to attach
        // traces to, so nothing is drawn.
        if (!isTracksMap && unitClusterManager != null && unitClusterManager!!.getItemCount() == 0) {
            return
        }

        // Traces are drawn only while the trace model is tracking and never on a tracks map.
        if (!trackManager.isTracking() || isTracksMap) {
            return
        }

        // Each trace is removed and then drawn again with primaryColor and whiteColor.
        for (trace in trackManager.traces) {
            mapController?.removeTrace(trace)
            mapController?.drawTrace(trace, primaryColor, whiteColor)
        }
    }

    /**
     * Requests the location permission if needed, then starts location tracking.
     */
    private fun requestLocationPermission() {
        // Without an activity no permission can be checked or requested, so the call does nothing.
        val activity = this.activity ?: return
        // Only coarse location is checked, but both permissions are requested; the result comes
        // back through onRequestPermissionsResult with REQUEST_ID_MULTIPLE_PERMISSIONS. When
        // already granted tracking starts at once.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_ID_MULTIPLE_PERMISSIONS
            )
        } else {
            showLocationTracking()
        }
    }

    /**
     * Rotates the compass according to the camera rotation.
     *
     * @param cameraPosition the current camera position
     */
    private fun animateCompassRotation(cameraPosition: CameraPosition2) {
        // Also reached from the handler loop, so it returns when there is no view.
        if (view == null) {
            return
        }

        binding.compassImageView.show()
        // Counter-rotates the compass: bearing 90 gives rotation 270. Duration 0 makes it jump,
        // since the handler calls this every 10 ms.
        ViewCompat.animate(binding.compassImageView).rotation(360 - cameraPosition.bearing)
            .withLayer().setDuration(0L).setInterpolator(LinearInterpolator()).start()
    }

    /**
     * Animates alpha over 700 ms and switches visibility only when the animation ends, so a
     * fading-out line stays VISIBLE until the fade completes.
     */
    private fun setScaleLineVisibility(visible: Boolean) {
        if (view == null) {
            return
        }

        binding.scaleLine.animate().setDuration(700).alpha((if (visible) 1 else 0).toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The animation can end after the view is destroyed, so binding is not touched
                    // then.
                    if (view == null) {
                        return
                    }
                    binding.scaleLine.visibility =
                        if (visible) View.VISIBLE else View.INVISIBLE
                }
            })
    }

    /**
     * The button tag stays DISABLED here; it changes to following only when the first location
     * reaches updateMyLocationMarker.
     */
    private fun showLocationTracking() {
        presenter.trackOwnLocation()
        presenter.startLocationUpdates()
        layerListener?.onToggle(true)
    }

    /**
     * Both tracking states count as enabled; without a view the answer is false.
     */
    private fun isLocationTrackingEnabled(): Boolean {
        if (view != null) {
            if (binding.targetImageView.tag is LocationButtonState &&
                binding.targetImageView.tag != LocationButtonState.DISABLED
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Reads binding directly, so it must only run while the view exists. Removing the marker means
     * the next tracking start creates a new one.
     */
    fun disableLocationTracking() {
        val targetImageView = binding.targetImageView
        targetImageView.tag = LocationButtonState.DISABLED
        targetImageView.setImageResource(R.drawable.ic_btn_near_line)
        presenter.stopLocationUpdates()

        if (locationMarker != null && mapController != null) {
            mapController?.removeUnitMarker(locationMarker!!)
            locationMarker = null
        }
    }

    /**
     * The presenter comes from the activity's component, so the activity must be a MainActivity.
     */
    override fun createPresenter(): MapPresenter {
        return (activity as MainActivity).appComponent.mapPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // A new view always forces the next applySettings to rebuild the map onto it.
        binding = BaseMapBinding.inflate(inflater, container, false)
        isSettingsPending = true
        // Each intercepted touch records its time, then either redraws the visible scale line or
        // starts the fade loop in 200 ms; afterwards the compass is shown and turned if the map is
        // rotated.
        binding.mapContainer.setTouchListener(object : CatchTouchFrameLayout.TouchListener {
            override fun onTouchIntercepted(ev: MotionEvent) {
                if (isUserTouched) {
                    lastTouchTime = System.currentTimeMillis()
                    if (binding.scaleLine.visibility == View.VISIBLE) {
                        binding.scaleLine.invalidate()
                    } else {
                        handler.sendEmptyMessageDelayed(CameraHandler.WHAT_FADE, 200)
                    }
                }

                // compass
                val cameraPosition = mapController?.getCameraPosition() ?: return
                if (cameraPosition.bearing == 0f) {
                    return
                }
                animateCompassRotation(cameraPosition)
            }
        })

        // Hidden until the map is rotated. A click sets the bearing to 0 and starts the polling
        // loop, which hides the compass once the bearing reaches 0.
        binding.compassImageView.hide()
        binding.compassImageView.setOnClickListener {
            if (mapController != null && mapController?.getCameraPosition() != null) {
                mapController?.setBearing(0.0f)
            }
            handler.sendEmptyMessage(CameraHandler.WHAT_REQUEST_SECOND_ZOOM)
        }
        // Button cycle: DISABLED asks for permission and starts tracking, FOLLOWING disables
        // tracking and tells layerListener false, BACKGROUND returns to following and re-centers
        // on the own marker.
        binding.targetImageView.tag = LocationButtonState.DISABLED
        binding.targetImageView.setOnClickListener { v: View? ->
            handler.removeMessages(CameraHandler.WHAT_FADE)
            setScaleLineVisibility(false)
            val button = v as FloatingActionButton
            when (button.tag) {
                LocationButtonState.DISABLED -> {
                    requestLocationPermission()
                }
                LocationButtonState.TRACKING_AND_FOLLOWING -> {
                    disableLocationTracking()
                    layerListener?.onToggle(false)
                }
                LocationButtonState.TRACKING_AT_BACKGROUND -> {
                    button.tag = LocationButtonState.TRACKING_AND_FOLLOWING
                    button.setImageResource(R.drawable.ic_btn_near_me)
                    updateMyLocationMarker()
                }
            }
        }
        binding.mapLayersButton.setOnClickListener {
            // Pushes the settings screen on the grandparent's router when there is one, else on
            // the parent's.
            val parentFragment = parentController?.parentController ?: parentController
            parentFragment?.router?.pushController(
                RouterTransaction.with(MapSettingsController(true))
                    .pushChangeHandler(HorizontalChangeHandler(false))
                    .popChangeHandler(HorizontalChangeHandler(true))
            )
        }
        // Stored in the companion, so it holds the instanceId of whichever instance created its
        // view last.
        currentInstanceId = instanceId
        settingsChanged = true
        val activity = this.activity
        if (activity != null) {
            // Without an activity the default blue and white stay in use for traces.
            primaryColor = ContextCompat.getColor(activity, R.color.colorPrimary)
            whiteColor = ContextCompat.getColor(activity, R.color.white)
        }
        // Both centering buttons go to the same onZoomClick of the listener set at click time.
        binding.centerOnMultipleUnits.setOnClickListener { mapEventListener?.onZoomClick() }
        binding.centerOnTrack.setOnClickListener { mapEventListener?.onZoomClick() }
        binding.centerOnOneUnit.setOnClickListener { v: View? -> onZoomInAction() }
        binding.buildTrack.setOnClickListener { v: View? -> onZoomOutAction() }
        return binding.root
    }

    override fun onAttach(view: View) {
        // Each attach subscribes the trace model again.
        trackManager.subscribeAll()
    }

    /**
     * After this every mapController?. call does nothing until a new view rebuilds the map; the
     * unit cluster manager loses its click listener and is destroyed.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        mapController?.onTrackingCleared()
        mapController = null
        unitClusterManager?.setClickListener(null)
        if (unitClusterManager != null) {
            unitClusterManager?.destroy()
        }
        unitClusterManager = null
    }

    /**
     * Applies new settings; the map is rebuilt when a map related setting has changed.
     */
    override fun applySettings(settings: Settings) {
        // Turning geofences off in settings removes the session layer at once, unless geofence
        // mode keeps it.
        if (!geofenceMode && isShowGeofences && !settings.isShowGeofences) {
            mapController?.clearSessionLayer()
        }
        // baseUrl is taken before any layer call below so they use the new value.
        baseUrl = settings.baseUrl
        // The first settings after view creation, or a change in any map-related setting, forces a
        // rebuild. onCreateView and setLoadingVisible(true) also set settingsChanged, so the next
        // call after either of them rebuilds.
        if (isSettingsPending ||
            sessionId != settings.sessionId ||
            userId != settings.userId ||
            clustering != settings.isClustering ||
            useIcon != settings.isUseIcon ||
            useUnitName != settings.isUseUnitName ||
            useDriverName != settings.isUseDriverName ||
            useGoogleTraffic != settings.isUseGoogleTraffic ||
            mapLayer != settings.currentMapLayer ||
            useTrace != settings.isUseTrace
        ) {
            // Example: only isUseIcon changed from false to true, so settingsChanged becomes true
            // and the map is rebuilt.
            settingsChanged = true
        }
        // The new session id is stored first so applyGeofences below uses it.
        sessionId = settings.sessionId
        userId = settings.userId
        // When geofences are just switched on and no rebuild follows, they are drawn now; when a
        // rebuild follows, the FinishedListener draws them. A tracks map with geofences off hides
        // the presenter's layer but keeps the session layer.
        if (!settingsChanged && isShowGeofences != settings.isShowGeofences && settings.isShowGeofences) {
            applyGeofences(sessionId, settings.isShowGeofences)
        } else if (isTracksMap && !settings.isShowGeofences) {
            presenter.hideGeoFencesLayer()
            mapController?.addSessionLayer(baseUrl, sessionId)
        }
        isShowGeofences = settings.isShowGeofences
        if (settingsChanged) {
            // keep the camera and the padding to restore them on the new map
            if (mapLayer != settings.currentMapLayer) {
                // Compares the raw setting with the stored resolved layer; only a layer change
                // saves camera and padding for the new map.
                savedCameraPosition = mapController?.getCameraPosition()
                savedPadding = mapPadding
            }
            // The stored id is the resolved one, which is what the FinishedListener later uses for
            // zoom limits and base layer.
            mapLayer = TileUrlProvider.resolveLayer(settings.currentMapLayer, activity!!)
            val mapType: MapType
            mapType =
                if (mapLayer == MapLayerType.YANDEX.id && ViewState.isDataAvailableWithSearch) {
                    MapType.MAP_YANDEX
                } else {
                    MapTypeSettings.getMapType(activity!!)
                }
            // setupMapType runs before the setters below, so they reach the new engine and the new
            // cluster icon generator.
            setupMapType(mapType, mapLayer)
            isSettingsPending = false
            // Each setter stores its value, which becomes the baseline for the next comparison.
            setClustering(settings.isClustering)
            setIconsVisible(settings.isUseIcon)
            setUnitNameVisible(settings.isUseUnitName)
            setDriverNameVisible(settings.isUseDriverName)
            setGoogleTraffic(settings.isUseGoogleTraffic)
            useTrace = settings.isUseTrace
        }
        // Reset so the next call rebuilds only on a new difference, a new view or a new loading
        // start.
        settingsChanged = false
    }

    override fun setLoadingVisible(visible: Boolean) {
        // Showing the loader marks settings as changed, so the settings loaded next always rebuild
        // the map; location updates restart only if the button was in a tracking state.
        if (visible) {
            settingsChanged = true
            presenter.loadMapSettings(isNotificationsMap, isGeofenceMap)
            if (isLocationTrackingEnabled()) {
                presenter.startLocationUpdates()
            }
            return
        }
        // Hiding the loader stops subscriptions and location updates but leaves the button tag, so
        // the next loader start resumes updates.
        presenter.dropSubscriptions()
        presenter.stopLocationUpdates()
    }

    override fun showTrackingHint() {
        // The hint is handled by redrawing traces through updateTracks.
        updateTracks()
    }

    override fun showClusteringSuggestion() {
        val context = activity ?: return
        val message = context.getString(R.string.grouping_will_be_turned_on)
        // Clustering is enabled only when the user confirms the dialog.
        DialogUtils.showLinkifiedDialog(context, message, onOk = { presenter.enableClustering() })
    }

    override fun showLongTapMenu(latitude: Double, longitude: Double, padding: Int) {
        // Item 0 sends the current camera position and geofenceMode to the presenter; item 1
        // starts navigation to the pressed point.
        MaterialAlertDialogBuilder(activity!!)
            .setItems(R.array.map_long_tap_items, DialogInterface.OnClickListener { _, which ->
                when (which) {
                    0 -> presenter.setCameraTo(mapController!!.getCameraPosition(), geofenceMode)
                    1 -> presenter.navigateTo(latitude, longitude, padding)
                }
            })
            .show()
    }

    override fun showNavigationChooser(latitude: Double, longitude: Double, padding: Int) {
        // The route is reported to the presenter before the app chooser is shown; a
        // non-MainActivity activity becomes null here.
        presenter.trackMapRoute()
        val mapActivity = activity as? MainActivity
        showNavigationAppsChooser(mapActivity, latitude, longitude, padding)
    }

    override fun showLocation(location: Location) {
        this.location = location
        // Passes false, so a following-mode update calls setMarkerSelected with false.
        updateMyLocationMarker(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which belongs to ACCESS_COARSE_LOCATION, the first
        // permission requested.
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS
            && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            showLocationTracking()
        }
    }

    /**
     * @param unit the unit to show
     * @return marker or null if the unit has no position or there's no map
     */
    fun createUnitMarker(unit: UnitModel, isHighlighted: Boolean = false, saveCenter: Boolean = true): UnitMarker? {
        // On a unit map the position is added to the trace model even when no engine exists; the
        // marker needs both a position and an engine, else null is returned.
        val position = unit.position
        if (position != null) {
            if (!isTracksMap) {
                trackManager.addPosition(unit.id, position.lat, position.lng)
            }
            val marker = mapController?.createClusterMarker(unit, isHighlighted)
            if (marker != null) {
                // The marker's selected flag mirrors isHighlighted.
                marker.isSelected = isHighlighted
                return marker
            }
        }
        return null
    }

    fun setLocationButtonEnabled(enabled: Boolean) {
        // Styles binding.buildTrack: enabled gets the primary action tints, disabled gets surface
        // and disabled-icon tints; nothing happens without an activity.
        val activity = this.activity ?: return
        val fab = binding.buildTrack
        if (enabled) {
            fab.isEnabled = true
            fab.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.action_primary))
            fab.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.icon_on_primary))
        } else {
            fab.isEnabled = false
            fab.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.surface_base))
            fab.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.icon_disabled))
        }
    }

    fun setBuildTrackButtonVisible(visible: Boolean) {
        // Shown only when requested and the Firebase Remote Config flag is true.
        val enabled = Firebase.remoteConfig.getBoolean("android_enable_history_track_button")
        binding.buildTrack.visibility = if (visible && enabled) View.VISIBLE else View.GONE
    }

    fun setZoomLimits(minZoom: Int, maxZoom: Int) {
        mapController?.setZoomLimits(minZoom, maxZoom)
    }

    fun addUnitMarker(unitMarker: UnitMarker) {
        // Passes a one-element list to setItems of the unit cluster manager; nothing happens
        // before setupMapType.
        unitClusterManager?.setItems(listOf(unitMarker))
    }

    fun setTrackEventMarkers(trackMapEventMarker: List<TrackMapEventMarker>) {
        trackClusterManager?.setClusterItems(trackMapEventMarker)
    }

    fun setCameraPosition(cameraPosition: CameraPosition2) {
        mapController?.setCameraPosition(cameraPosition)
    }

    fun setClustering(enabled: Boolean) {
        // Stored even without a manager, so the next comparison in applySettings sees it.
        clustering = enabled
        unitClusterManager?.setClusteringEnabled(enabled)
    }

    fun moveToBounds(longitude1: Double, latitude1: Double, longitude2: Double, latitude2: Double, padding: Int) {
        // Takes longitude before latitude for each corner and reorders them for GeoPoint, which
        // takes latitude first.
        moveToRect(GeoRect(GeoPoint(latitude1, longitude1), GeoPoint(latitude2, longitude2)), padding)
    }

    /**
     * Center on unit marker. In location following mode the map stays on the location marker.
     *
     * @param unitMarker the unit marker
     * @param padding whether the location button leaves the following mode
     */
    fun centerOnUnitMarker(unitMarker: UnitMarker, padding: Boolean = true) {
        if (view == null) {
            return
        }

        // While following, centering a unit with padding true switches the button to background so
        // the camera can leave the own marker; the cast assumes the tag set in onCreateView.
        if (location != null) {
            if (binding.targetImageView.tag as LocationButtonState == LocationButtonState.TRACKING_AND_FOLLOWING &&
                locationMarker != null && padding
            ) {
                binding.targetImageView.setImageResource(R.drawable.ic_btn_location)
                binding.targetImageView.tag = LocationButtonState.TRACKING_AT_BACKGROUND
            }
        }

        // do not select unit marker in location tracking mode
        if (binding.targetImageView.tag != null && binding.targetImageView.tag is LocationButtonState) {
            // Only reached with padding false or no own marker, where the own marker keeps the
            // camera.
            if (binding.targetImageView.tag == LocationButtonState.TRACKING_AND_FOLLOWING) {
                return
            }
        }

        mapController?.setMarkerVisible(unitMarker, padding)
        // An address is requested only for addressable markers while the address view is enabled.
        if (unitMarker.isAddressable && addressVisible) {
            binding.address.requestAddress(unitMarker.latitude, unitMarker.longitude, true)
        }
    }

    fun centerOnEventMarker(eventMarker: EventMarker) {
        if (location != null) {
            // Leaves following mode like centerOnUnitMarker; the cast and view!! assume a created
            // view.
            if (binding.targetImageView.tag as LocationButtonState == LocationButtonState.TRACKING_AND_FOLLOWING &&
                locationMarker != null
            ) {
                binding.targetImageView.setImageResource(R.drawable.ic_btn_location)
                binding.targetImageView.tag = LocationButtonState.TRACKING_AT_BACKGROUND
            }
        }
        // Half the height left between top and bottom padding. Example: height 1000, padding (100,
        // 300) gives 300; with a 120 px dimen the limit is 240, so the camera moves.
        val availableHeight =
            (view!!.height - (mapPadding ?: Pair(0, 0)).first - (mapPadding ?: Pair(0, 0)).second) / 2
        if (availableHeight > resources!!.getDimension(R.dimen.center_on_map_padding).toInt() * 2) {
            mapController?.moveCameraToEvent(eventMarker)
        }
    }

    /**
     * Same free-height rule as centerOnEventMarker; without a view nothing moves.
     */
    fun moveToRect(geoRect: GeoRect, padding: Int) {
        if (view != null) {
            val availableHeight =
                (view!!.height - (mapPadding ?: Pair(0, 0)).first - (mapPadding ?: Pair(0, 0)).second) / 2
            if (availableHeight > resources!!.getDimension(R.dimen.center_on_map_padding).toInt() * 2) {
                mapController?.animateToRegion(geoRect, padding)
            }
        }
    }

    fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean = false) {
        // Ignored without view or engine; bottomControls margins follow the map padding, and only
        // top and bottom are kept for the free-height checks and for a layer change.
        if (view != null && mapController != null) {
            val layoutParams = binding.bottomControls.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(left, top, right, bottom)
            mapController?.setMapPadding(left, top, right, bottom, animate)
            view?.requestLayout()
            mapPadding = Pair(top, bottom)
        }
    }

    fun setButtonsVisible(visible: Boolean) {
        // Stored even without a view.
        buttonsVisible = visible
        if (view == null) {
            return
        }

        setViewsVisible(visible, binding.buttons)
    }

    fun setMapDragEnabled(enabled: Boolean) {
        mapController?.setGesturesEnabled(enabled)
    }

    fun setAddressVisible(visible: Boolean) {
        // Also decides whether centerOnUnitMarker asks for an address.
        addressVisible = visible
        if (view == null) {
            return
        }

        if (visible) {
            binding.address.show()
        } else {
            binding.address.hide()
        }
    }

    fun setLocationButtonVisible(visible: Boolean) {
        binding.targetImageView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setMapLayer(layer: MapLayerType, apply: Boolean) {
        // Passes the session data from the last settings; apply is forwarded unchanged.
        mapController?.showBaseLayer(layer, baseUrl, sessionId, userId, apply)
    }

    fun setLayerListener(listener: ToggleListener?) {
        layerListener = listener
    }

    fun setZoomOutVisible(visible: Boolean) {
        binding.centerOnMultipleUnits.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setZoomInVisible(visible: Boolean) {
        binding.centerOnOneUnit.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setZoomButtonsVisible(visible: Boolean) {
        // Stores the inverse of visible; only centerOnTrack changes visibility.
        zoomButtonsHidden = !visible
        binding.centerOnTrack.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setZoomInAction(runnable: () -> Unit) {
        onZoomInAction = runnable
    }

    fun setZoomOutAction(runnable: () -> Unit) {
        onZoomOutAction = runnable
    }

    fun setMapReadyListener(listener: FinishedListener?) {
        mapReadyListener = listener
    }

    fun setMapEventListener(listener: ZoomListener?) {
        // Button clicks see a new listener at once, but the engine keeps the one passed at the
        // last setupMapType.
        mapEventListener = listener
    }

    fun setMapViewListener(listener: TapListener?) {
        // The engine gets this listener only at the next setupMapType.
        mapViewListener = listener
    }

    fun setTrackController(listener: MapReadyCallback?) {
        // Its onMapReady runs from the FinishedListener after each map load.
        trackController = listener
    }

    fun drawRoute(startPoint: Point, endPoint: Point) {
        // All four coordinates must be present and an engine must exist, else no markers are
        // added.
        if (startPoint.latitude != null && startPoint.longitude != null &&
            endPoint.latitude != null && endPoint.longitude != null
        ) {
            val map = mapController
            if (map != null) {
                val pointInitial: android.graphics.Point =
                    map.toScreenPoint(startPoint.latitude!!, startPoint.longitude!!)
                val pointDestination: android.graphics.Point =
                    map.toScreenPoint(endPoint.latitude!!, endPoint.longitude!!)
                // both ends within 2 dp of each other on the screen
                val samePlace: Boolean = sqrt(
                    (pointInitial.x.toDouble() - pointDestination.x).pow(2.0) +
                        (pointInitial.y.toDouble() - pointDestination.y).pow(2.0)
                ) < dpToPx(2f)
                val geoInitial = GeoPoint(startPoint.latitude!!, startPoint.longitude!!)
                val geoDestination = GeoPoint(endPoint.latitude!!, endPoint.longitude!!)
                map.addRouteEndMarkers(geoInitial, geoDestination, samePlace)
            }
        }
    }

    fun getLatLngAt(x: Float, y: Float): GeoPoint? {
        // Returns null without an engine.
        return mapController?.fromScreenPoint(x, y)
    }

    fun toScreenPoint(latitude: Double, longitude: Double): android.graphics.Point? {
        return mapController?.toScreenPoint(latitude, longitude)
    }

    /**
     * Finds the track event marker of the given event.
     */
    fun findUnitEventMarker(unitEvent: UnitEvent): TrackMapEventMarker? {
        // Returns null when the event has no start latitude; otherwise the engine's addUnitMarker
        // result is returned.
        if (unitEvent.from?.latitude != null) {
            return mapController?.addUnitMarker(unitEvent)
        }
        return null
    }

    fun createEventMarker(e: UnitEvent): EventMarker? {
        // Example: a TRIP or TOTAL event with an empty track gives null, as does any event at
        // exactly 0.0, 0.0, which counts as having no position.
        val isEmptyTrip = (e.type == UnitEventType.TRIP.code || e.type == UnitEventType.TOTAL.code) &&
            e.track.isEmpty()
        val hasNoPosition = e.latitude == 0.0 && e.longitude == 0.0
        if (!isEmptyTrip && !hasNoPosition) {
            return mapController?.createUnitOverlay(e)
        }
        return null
    }

    fun showUnitMarkers(unitMarkers: List<UnitMarker>) {
        // An empty list leaves the camera where it is.
        if (unitMarkers.isNotEmpty()) {
            mapController?.moveCameraToMarkers(unitMarkers)
        }
    }

    open fun updateUnitMarkers(unitMarkers: List<UnitMarker>) {
        // Replacing the unit markers also ends a follow suspension from a shown event.
        unitClusterManager?.replaceItems(unitMarkers)
        locationFollowSuspended = false
    }

    fun clearMap() {
        mapController?.clearMap()
    }

    fun reloadGeofences() {
        // Redraws the session layer with the current baseUrl and sessionId.
        mapController?.redrawSessionLayer(baseUrl, sessionId)
    }

    /**
     * Geofence mode: the session's geofences layer stays on the map whatever the user's geofences
     * setting is.
     */
    fun setGeofenceMode(enabled: Boolean) {
        // Read by applySettings and by the FinishedListener when deciding whether to clear the
        // session layer.
        geofenceMode = enabled
    }

    /**
     * Draws the session's geofences layer on the map, or clears it.
     */
    fun setGeofencesVisible(visible: Boolean) {
        if (visible) {
            reloadGeofences()
        } else {
            mapController?.clearSessionLayer()
        }
    }

    fun selectEventMarker(eventMarker: TrackMapEventMarker) {
        // Highlights after 1 second on a new main-looper Handler; the safe call makes it do
        // nothing if the engine is gone by then.
        Handler(Looper.getMainLooper()).postDelayed({ mapController?.highlightMarker(eventMarker) }, 1000L)
    }

    fun showEventMarker(eventMarker: EventMarker) {
        // Hides the compass, empties the unit clusters and removes traces so only the event
        // overlay remains.
        stopCameraUpdates()
        unitClusterManager?.setItems(emptyList())
        for (trace in trackManager.traces) {
            mapController?.removeTrace(trace)
        }
        mapController?.addEventOverlay(eventMarker)
        var suspended = false
        // An event with a track line turns traffic off and sets locationFollowSuspended; otherwise
        // the traffic setting applies.
        if (eventMarker.trackLine != null) {
            mapController?.setTrafficEnabled(false)
            suspended = true
        } else {
            mapController?.setTrafficEnabled(useGoogleTraffic)
        }
        locationFollowSuspended = suspended
    }

    fun hideEventMarker(em: EventMarker) {
        // Traffic returns to the stored setting and the follow suspension ends.
        mapController?.removeEventOverlay(em)
        mapController?.setTrafficEnabled(useGoogleTraffic)
        locationFollowSuspended = false
    }

    fun getCameraPosition(): CameraPosition2? {
        return mapController?.getCameraPosition()
    }

    fun isMapInitialized(): Boolean {
        // True between setupMapType and onDestroyView.
        return mapController != null
    }

    fun isOnlyZoomOutVisible(): Boolean {
        // Reads binding, so it needs a created view.
        return binding.centerOnOneUnit.visibility == View.GONE &&
            binding.centerOnMultipleUnits.visibility == View.VISIBLE
    }

    fun isOnlyZoomInVisible(): Boolean {
        return binding.centerOnOneUnit.visibility == View.VISIBLE &&
            binding.centerOnMultipleUnits.visibility == View.GONE
    }

    fun setIconsVisible(visible: Boolean) {
        useIcon = visible
        // The icon generator is recreated by setupMapType, which is why applySettings calls this
        // after the rebuild.
        unitClusterRenderer?.setEnabled(visible)
    }

    fun setUnitNameVisible(visible: Boolean) {
        useUnitName = visible
        mapController?.setUnitLabelsVisible(visible)
    }

    fun setDriverNameVisible(visible: Boolean) {
        useDriverName = visible
        mapController?.setDriverLabelVisible(visible)
    }

    fun setGoogleTraffic(visible: Boolean) {
        useGoogleTraffic = visible
        // Traffic stays off while an event track has suspended following, though the setting is
        // stored.
        mapController?.setTrafficEnabled(visible && !locationFollowSuspended)
    }

    /**
     * Attaches the map controller of the given type to the child router
     * (reusing an attached one) and wires up its listeners.
     */
    fun setupMapType(mapType: MapType, layer: Int) {
        // Unit maps drop the presenter's tracks layer on each rebuild; a tracks map keeps it.
        if (!isTracksMap) {
            presenter.clearTracksLayer()
        }
        // Old references are dropped and the unit cluster manager destroyed before the engine is
        // replaced.
        mapController = null
        unitClusterManager?.destroy()
        unitClusterManager = null
        val childRouter = getChildRouter(binding.map)
        val context: Context = activity!!
        // Computed from the current configuration; null in any other uiMode.
        darkMode = if ((context.resources.configuration.uiMode and 0x30) == 32) {
            layer == MapLayerType.OSM.id || layer == MapLayerType.JALBERIX_MAPS.id || mapType == MapType.MAP_VTM
        } else {
            null
        }
        // With no root yet a new engine of the requested type becomes root under the tag
        // "GOOGLE_MAP", used for every engine type.
        if (!childRouter.hasRootController()) {
            val map: MapListener = when (mapType) {
                MapType.MAP_GOOGLE -> GoogleMapController()
                MapType.MAP_YANDEX -> YandexMapController()
                MapType.MAP_VTM -> VtmMapController()
            }
            mapController = map
            childRouter.setRoot(RouterTransaction.with(map as Controller).tag("GOOGLE_MAP"))
        } else {
            // An existing root is reused only if it is the same engine class; otherwise existing
            // is null.
            val existing: MapListener? = when (mapType) {
                MapType.MAP_GOOGLE ->
                    if (childRouter.getControllerWithTag("GOOGLE_MAP") is GoogleMapController) {
                        childRouter.getControllerWithTag("GOOGLE_MAP") as GoogleMapController
                    } else {
                        null
                    }
                MapType.MAP_YANDEX ->
                    if (childRouter.getControllerWithTag("GOOGLE_MAP") is YandexMapController) {
                        childRouter.getControllerWithTag("GOOGLE_MAP") as YandexMapController
                    } else {
                        null
                    }
                MapType.MAP_VTM ->
                    if (childRouter.getControllerWithTag("GOOGLE_MAP") is VtmMapController) {
                        childRouter.getControllerWithTag("GOOGLE_MAP") as VtmMapController
                    } else {
                        null
                    }
            }
            mapController = existing
            // With no match or a detached view a new engine replaces the root. A reused, attached
            // engine will not load again, so onFinished is called 10 ms later, after setMapOptions
            // below has installed the new listener.
            if ((existing as Controller?)?.view?.parent == null) {
                val map: MapListener = when (mapType) {
                    MapType.MAP_GOOGLE -> GoogleMapController()
                    MapType.MAP_YANDEX -> YandexMapController()
                    MapType.MAP_VTM -> VtmMapController()
                }
                mapController = map
                childRouter.setRoot(RouterTransaction.with(map as Controller).tag("GOOGLE_MAP"))
            } else {
                view!!.postDelayed({ mapController?.getMapOptions()?.onFinished() }, 10L)
            }
        }
        // The scale line and labels are bound to the engine before loading finishes, using the
        // stored label flags.
        binding.scaleLine.setMap(mapController!!)
        mapController!!.setUnitLabelsVisible(useUnitName)
        mapController!!.setDriverLabelVisible(useDriverName)
        // Runs once per load, or through the manual call for a reused engine; the order restores
        // zoom, layer, padding, traffic, geofences, location marker and finally the saved camera.
        mapController!!.setMapOptions(object : FinishedListener {
            override fun onFinished() {
                isMapLoaded = true
                // Minimum zoom 3, maximum from the resolved layer.
                setZoomLimits(3, TileUrlProvider.getMaxZoom(TileUrlProvider.fromId(layer)))
                setMapLayer(TileUrlProvider.fromId(layer), isSettingsPending)
                this@MapController.mapMoveListener?.onReady()
                mapReadyListener?.onFinished()
                trackController?.onMapReady()
                // Padding is restored before the saved camera so the camera is set against the
                // final padding.
                if (savedPadding != null) {
                    setMapPadding(0, savedPadding!!.first, 0, savedPadding!!.second)
                    savedPadding = null
                }
                mapController?.setTrafficEnabled(useGoogleTraffic && !locationFollowSuspended)
                // The tracks map keeps the session's layer, where the server draws the track (as applySettings sets it).
                if (!isShowGeofences && !geofenceMode && !isTracksMap) {
                    mapController?.clearSessionLayer()
                } else {
                    applyGeofences(sessionId, isShowGeofences)
                }
                // Removes a marker that belonged to the previous engine.
                if (locationMarker != null && mapController != null) {
                    mapController?.removeUnitMarker(locationMarker!!)
                    locationMarker = null
                }
                // the previous map is gone, so the location marker is created again
                if (isLocationTrackingEnabled()) {
                    try {
                        if (location != null && mapController != null) {
                            val bitmap = applicationContext!!.toBitmap(R.drawable.ic_me_map)
                            locationMarker = mapController?.createLocationMarker(location!!, bitmap)
                            // Following mode selects the new marker and clears the suspension;
                            // background mode only updates the marker's position.
                            if (view != null &&
                                binding.targetImageView.tag == LocationButtonState.TRACKING_AND_FOLLOWING
                            ) {
                                mapController?.setMarkerSelected(locationMarker!!, true)
                                locationFollowSuspended = false
                            } else {
                                locationMarker = mapController?.updateLocationMarker(locationMarker!!, location!!)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (savedCameraPosition != null) {
                    mapController?.setCameraPosition(savedCameraPosition!!)
                    savedCameraPosition = null
                }
            }
        })
        // These listener values are captured now; replacing the properties later does not reach
        // this engine.
        mapController!!.setRouteListener(unitClusterListener)
        mapController!!.setMapGestureListener(cameraIdleListener)
        mapController!!.setMapLongClickListener(mapViewListener)
        mapController!!.setOnMapClickListener(mapEventListener)
        // The onMove callback runs on each camera change and feeds cameraMoveListener, the scale
        // line, the follow-mode check and trace redraws.
        mapController!!.setMapClickListener(object : MapMoveListener {
            override fun onMove(latitude: Double, longitude: Double, zoom: Float, bearing: Float) {
                cameraMoveListener?.onMove(latitude, longitude, zoom, bearing)
                if (mapController == null) {
                    return
                }
                if (binding.scaleLine.visibility == View.VISIBLE) {
                    binding.scaleLine.invalidate()
                }
                // leave the following mode when the location marker moves out of
                // the central 30% of the visible region
                if (location != null) {
                    if (binding.targetImageView.tag as LocationButtonState == LocationButtonState.TRACKING_AND_FOLLOWING &&
                        locationMarker != null
                    ) {
                        val point = mapController?.toScreenPoint(locationMarker!!.latitude, locationMarker!!.longitude)!!
                        val visibleRegion = mapController?.getVisibleRegion()!!
                        val southWest = mapController?.toScreenPoint(
                            visibleRegion.southWest.latitude,
                            visibleRegion.southWest.longitude
                        )!!
                        val northEast = mapController?.toScreenPoint(
                            visibleRegion.northEast.latitude,
                            visibleRegion.northEast.longitude
                        )!!
                        // Projected corners give the screen rectangle: south-west supplies left
                        // and bottom, north-east right and top.
                        val screenRect = RectF(
                            southWest.x.toFloat(),
                            northEast.y.toFloat(),
                            northEast.x.toFloat(),
                            southWest.y.toFloat()
                        )
                        // Example: a 1000x2000 px region gives a 300x600 inner box, insets 350 and
                        // 700, so inner rect (350,700)-(650,1300).
                        val innerWidth = screenRect.width() * 0.3f
                        val innerHeight = screenRect.height() * 0.3f
                        val divisor = 2f
                        val horizontalInset = (screenRect.width() - innerWidth) / divisor
                        val verticalInset = (screenRect.height() - innerHeight) / divisor
                        val innerRect = RectF(
                            screenRect.left + horizontalInset,
                            screenRect.top + verticalInset,
                            screenRect.right - horizontalInset,
                            screenRect.bottom - verticalInset
                        )
                        // Rotates the inner box by the bearing around its center and takes the
                        // bounding box; at bearing 90 the example becomes 600 wide and 300 tall.
                        val matrix = Matrix()
                        matrix.setRotate(mapController!!.getCameraPosition().bearing, innerRect.centerX(), innerRect.centerY())
                        matrix.mapRect(innerRect)
                        // The own marker outside that box switches the button to background, so
                        // the map stops following.
                        if (!innerRect.contains(point.x.toFloat(), point.y.toFloat())) {
                            binding.targetImageView.setImageResource(R.drawable.ic_btn_location)
                            binding.targetImageView.tag = LocationButtonState.TRACKING_AT_BACKGROUND
                        }
                    }
                }
                // An unchanged zoom needs no trace work and leaves lastZoom as is.
                if (lastZoom == zoom) {
                    return
                }
                // traces are redrawn when the zoom crosses level 13
                if (lastZoom >= 13.0f && zoom <= 13.0f || lastZoom <= 13.0f && zoom >= 13.0f) {
                    // Example: 12.5 to 14 crosses and redraws; 14 to 15 does not.
                    updateTracks()
                }
                lastZoom = zoom
            }
        })
        mapController!!.addMarkerListener(object : MarkerListener {
            // When a unit marker event fires, that unit's trace is redrawn, only while tracking
            // and not on a tracks map.
            override fun onMarkerEvent(marker: UnitMarker) {
                if (trackManager.isTracking() && !isTracksMap) {
                    val trace = trackManager.getTrace(marker.id)
                    if (trace != null) {
                        mapController?.removeTrace(trace)
                        mapController?.drawTrace(trace, primaryColor, whiteColor)
                    }
                }
            }
        })
        mapController!!.setCameraListener(object : DataListener {
            // Removes that unit's trace whenever tracking, on any map variant.
            override fun onData(marker: UnitMarker) {
                if (trackManager.isTracking()) {
                    val trace = trackManager.getTrace(marker.id)
                    if (trace != null) {
                        mapController?.removeTrace(trace)
                    }
                }
            }
        })
        // A fresh icon generator and unit cluster manager are built on the new engine; taps read
        // unitClusterListener at tap time and consume the event.
        unitClusterRenderer = ClusterIconGenerator(applicationContext!!)
        val clusterManager = ClusterManager<UnitMarker>(mapController!!)
        unitClusterManager = clusterManager
        clusterManager.setIconGenerator(unitClusterRenderer!!)
        unitClusterManager?.setClickListener(object : ClusterManager.ClusterClickListener<UnitMarker> {
            override fun onClusterClick(cluster: Cluster<UnitMarker>): Boolean {
                unitClusterListener.onResult(cluster)
                return true
            }

            override fun onClusterItemClick(clusterItem: UnitMarker): Boolean {
                unitClusterListener.onResult(clusterItem)
                return true
            }
        })
        // Event markers get their own manager and generator; taps go to trackClusterListener read
        // at tap time.
        geofenceClusterRenderer = ClusterIconGenerator2(applicationContext!!)
        val eventClusterManager = TrackClusterManager<TrackMapEventMarker>(mapController!!)
        trackClusterManager = eventClusterManager
        eventClusterManager.setIconGenerator(geofenceClusterRenderer!!)
        trackClusterManager?.setClusterFilter(object : TrackClusterManager.ClusterFilter<TrackMapEventMarker> {
            override fun onClusterClick(cluster: Cluster<TrackMapEventMarker>): Boolean {
                trackClusterListener.onResult(cluster)
                return true
            }

            override fun onClusterItemClick(clusterItem: TrackMapEventMarker): Boolean {
                trackClusterListener.onResult(clusterItem)
                return true
            }
        })
    }

    companion object {
        private const val EXTRA_IS_NOTIFICATIONS_MAP = "isNotificationsMap"
        private const val EXTRA_IS_GEOFENCE_MAP = "isGeofenceMap"
        private const val EXTRA_IS_TRACKS_MAP = "isTracksMap"
        /**
         * Must match the code checked in onRequestPermissionsResult.
         */
        private const val REQUEST_ID_MULTIPLE_PERMISSIONS = 115

        /**
         * Shared by all instances; only onCreateView writes it.
         */
        var currentInstanceId = ""
            private set
    }
}
