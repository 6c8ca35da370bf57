/*
 * Shows a full-screen live video of one unit camera channel, with fading toolbar and footer
 * controls and a small draggable map panel over the video. Constructor values are mirrored into
 * args so the args constructor can rebuild the screen, and the paused flag and current stream link
 * are written back to args on save and detach. onCreateView starts playback unless it was paused,
 * and every path that shows controls or ends a drag schedules an auto-hide after 3.5 s. On restore
 * the map is laid out and a MapController is created in a child router after a delay; when it
 * reports back through onFinished the presenter is asked for the unit, which arrives in showUnit.
 * Back stops the stream and reports the paused state and channel to the target controller.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.list.configureNavigationBar
import app.list.configureSystemBars
import app.list.dpToPx
import app.list.fadeIn
import app.list.fadeOut
import app.list.getDimensionPx
import app.list.setInvisible
import app.list.setStatusBarIconsStyle
import app.list.show
import app.map.FinishedListener
import app.map.MapController
import app.model.UnitModel
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.ui.binding.FullscreenVideoBinding
import app.unitdetails.UnitDetailsController
import app.welmerix.MapPanelAnimator
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.presentation.support.views.video.streaming.StreamingViewFullScreen
import com.jalberix.wialon_local_1504.R

class LiveStreamFragment : ViewStateFragment<LivestreamView, LivestreamContract, LiveStreamStateHolder>,
    LivestreamView, FinishedListener {

    /**
     * Receives the paused state and channel id from handleBack, through the target controller set
     * in the first constructor.
     */
    interface PlaybackListener {
        fun onPlaybackChanged(isStopped: Boolean, channelId: Int)
    }

    // region Fields

    companion object {
        /**
         * Gap in dp kept between the map panel and the screen edges or footer; it is converted to
         * pixels on every use.
         */
        private const val EDGE_MARGIN_DP = 8f
    }

    private lateinit var binding: FullscreenVideoBinding
    private var mapController: MapController? = null
    private var unitModel: UnitModel? = null
    /**
     * True when playback is paused or has failed (the play icon is shown); saved in args as
     * KEY_IS_STOPPED.
     */
    private var isStopped = false
    private var released = false
    /**
     * Tracks whether the app bar and footer are shown; it moves the map clamp bounds and adds the
     * footer offset when snapping.
     */
    private var controlsVisible = true
    /**
     * While true, taps on the stream do nothing and the auto-hide task returns early.
     */
    private var clickLocked = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     * One Runnable instance is kept so removeCallbacks can cancel a pending auto-hide before a new
     * one is posted.
     */
    private val hideControlsTask = Runnable {
        autoHideControls()
    }

    /**
     * isDragging blocks auto-hide mid-drag; the offsets hold the gap between the panel position
     * and the finger's raw position from ACTION_DOWN.
     */
    private var isDragging = false
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    private var pressCount = 0

    /**
     * These defaults are always overwritten by one of the two constructors.
     */
    private var cameraName: String? = ""
    private var streamLink: String? = ""
    private var unitId: Long? = 0L
    private var channelId: Int? = 0
    private var showMap: Boolean = true

    // endregion

    // region Constructors

    constructor(
        streamLink: String?,
        unitId: Long,
        channelId: Int,
        cameraName: String,
        showMap: Boolean,
        listener: PlaybackListener
    ) {
        // The listener must also be a Controller or this cast throws; handleBack casts the target
        // controller back to PlaybackListener.
        setTargetController(listener as Controller)
        this.streamLink = streamLink
        // Each value also goes into args, which the Bundle constructor reads when the controller
        // is recreated.
        args.putString("KEY_STREAM_LINK", streamLink)
        this.cameraName = cameraName
        args.putString("KEY_CAMERA_NAME", cameraName)
        this.unitId = unitId
        args.putLong("KEY_UNIT_ID", unitId)
        this.channelId = channelId
        args.putInt("KEY_CHANNEL_ID", channelId)
        this.showMap = showMap
        args.putBoolean("KEY_SHOW_MAP", showMap)
    }

    /**
     * Rebuilds from args; getLong and getInt return 0 when a key is missing, so unitId and
     * channelId are not null here.
     */
    constructor(args: Bundle) : super(args) {
        cameraName = args.getString("KEY_CAMERA_NAME")
        streamLink = args.getString("KEY_STREAM_LINK")
        unitId = args.getLong("KEY_UNIT_ID")
        channelId = args.getInt("KEY_CHANNEL_ID")
        showMap = args.getBoolean("KEY_SHOW_MAP")
        // Written by onSaveViewState from the stream view's own stopped state.
        isStopped = args.getBoolean("KEY_IS_STOPPED")
    }

    // endregion

    // region Lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = FullscreenVideoBinding.inflate(inflater, container, false)

        // A restored paused state keeps the stream from starting and leaves the play icon to the
        // user.
        if (!isStopped) {
            startPlayback()
        }

        setupPlayClick()
        setupPauseClick()
        setupStreamClick()
        setupToolbar()
        // Bottom insets become the root's bottom margin; see applyWindowInsets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyWindowInsets)

        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        // Stores the link the stream view currently holds, so onRestoreViewState replays that link
        // instead of the constructor's.
        val currentStreamLink = binding.fullScreenStreamView.streamLink

        args.putString("KEY_STREAM_LINK", currentStreamLink)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // resources is nullable here, so the comparison with true treats null as portrait.
        val isLandscape = resources?.getBoolean(R.bool.is_landscape)
        if (true == isLandscape) {
            configureNavigationBar()
        } else {
            configureSystemBars()
        }

        // Rotation follows the sensor while streaming; handleBack locks it again with NOSENSOR.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun handleBack(): Boolean {
        // The stream is stopped before the listener is told, and isStopped is not changed by this
        // call, so the reported value is the last play or pause state.
        binding.fullScreenStreamView.stopStream()

        channelId?.let { id ->
            (targetController as? PlaybackListener)?.onPlaybackChanged(isStopped, id)
        }

        if (view != null) {
            binding.fullScreenStreamView.visibility = View.GONE
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        setStatusBarIconsStyle()

        // Both events carry true so the unit stream list and unit details screens update after
        // this screen closes.
        activity?.let { it.dispatchEvent(UnitLiveStreamFragment.UpdateEvent(true)) }
        activity?.let { it.dispatchEvent(UnitDetailsController.OnUpdate(true)) }
        return super.handleBack()
    }

    // endregion

    // region State save/restore

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // This runs before showMap is read from the saved state, so its setupMapBorder call sees
        // the earlier value; the setupMapBorder call below applies the restored one.
        layoutMapViews(view)
        showMap = savedViewState.getBoolean("KEY_SHOW_MAP", true)
        // Read from args rather than savedViewState, because onSaveViewState writes the paused
        // flag into args.
        isStopped = args.getBoolean("KEY_IS_STOPPED")
        restoreControlsVisibility(savedViewState, view)
        setupMapBorder(view)

        // Picks up the link saved in onDetach.
        streamLink = args.getString("KEY_STREAM_LINK")

        if (!isStopped) {
            startPlayback()
        }
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean("KEY_SHOW_MAP", showMap)
        // Goes into args so the Bundle constructor also sees it when the controller is rebuilt.
        args.putBoolean("KEY_IS_STOPPED", binding.fullScreenStreamView.isStopped())
        outState.putBoolean("KEY_CONTROLS_VISIBLE", binding.appBar.visibility == View.VISIBLE)
    }

    // endregion

    // region UI setup

    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The bottom system inset becomes the bottom margin, which keeps the footer above the
        // navigation bar; consuming the insets stops child views from applying them again.
        val bottomInsets = insets.systemWindowInsetBottom
        val marginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.bottomMargin = bottomInsets

        return insets.consumeSystemWindowInsets()
    }

    private fun restoreControlsVisibility(savedViewState: Bundle, view: View) {
        // Controls default to visible when nothing was saved.
        if (savedViewState.getBoolean("KEY_CONTROLS_VISIBLE", true)) {
            binding.appBar.show()
            binding.footer.show()
            controlsVisible = true
        } else {
            binding.appBar.setInvisible()
            binding.footer.setInvisible()
            controlsVisible = false
        }
    }

    private fun setupToolbar() {
        binding.toolbar.title = cameraName
        // Keeps the toolbar above the stream and map views so its navigation click is reachable.
        binding.appBar.bringToFront()
        binding.toolbar.setNavigationOnClickListener { view ->
            onNavigationClick(view) }
    }

    private fun onNavigationClick(it: View) {
        activity?.onBackPressed()
    }

    private fun setupStreamClick() {
        // A tap cancels any pending auto-hide, then toggles the controls based on the app bar's
        // visibility; a new 3.5 s auto-hide is posted only when the controls are being shown.
        binding.fullScreenStreamView.setOnClickListener(onStreamViewClick@{ view ->

            handler.removeCallbacks(hideControlsTask)

            if (clickLocked) return@onStreamViewClick

            if (binding.appBar.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls()

                handler.postDelayed(hideControlsTask, 3500L)
            }
        })
    }

    private fun autoHideControls() {
        // The handler can fire after the view is gone, so the view is checked before binding is
        // touched.
        if (view == null || clickLocked) return
        if (binding.appBar.visibility == View.VISIBLE && !isDragging) {
            hideControls()
        }
    }

    private fun setupMapButtons(rootView: View) {
        // Closing the map both hides the panel and calls presenter.hideStreams.
        binding.mapClose.setOnClickListener(onMapHideClick@{ view ->

            setMapVisibility(view.context, false)
            presenter.hideStreams()
        })

        binding.mapIcon.setOnClickListener(onMapToggleClick@{ view ->

            if (binding.mapBorder.visibility == View.VISIBLE) {
                setMapVisibility(view.context, false)
            } else {
                setMapVisibility(view.context, true)
            }
            presenter.hideStreams()
        })
    }

    private fun setupPauseClick() {
        binding.pauseIcon.setOnClickListener onPauseClick@{ view ->

            binding.fullScreenStreamView.stopStream()
            // true means stopped: the pause icon hides and the play icon shows.
            setPlayingState(true)
        }
    }

    private fun setupPlayClick() {
        binding.playIcon.setOnClickListener { view: View ->
            onPlayClick(view)
        }
    }

    private fun onPlayClick(view: View) {
        // Play always restarts through startStream with unit and channel ids, even when a direct
        // stream link was used first; a start error stops the stream and shows the message.
        setPlayingState(false)
        val streamView = binding.fullScreenStreamView

        binding.pauseIcon.show()

        streamView.startStream(unitId!!, channelId!!
        ) { message -> onPlayError(streamView, message) }
    }

    // endregion

    // region Controls

    private fun onPlayError(streamView: StreamingViewFullScreen, message: String) {
        streamView.stopStream()
        setPlayingState(true)
        showMessage(message)
    }

    /**
     * state is the stopped flag: true shows play, false shows pause.
     */
    private fun setPlayingState(state: Boolean) {
        if (state) {
            binding.pauseIcon.setInvisible()
            binding.playIcon.show()
        } else {
            binding.pauseIcon.show()
            binding.playIcon.setInvisible()
        }
        isStopped = state
    }

    private fun showControls() {
        if (view == null) return

        controlsVisible = true

        binding.appBar.fadeIn(300L)
        binding.footer.fadeIn(300L)

        val marginLayoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        // mapBottom is the panel's vertical centre and selectedBottom is half the usable border
        // height. If the centre lies in the lower half, the panel docks above the footer: root
        // 1000, footer 56, panel 300 and an 8 dp margin of 24 px give y = 620. Otherwise it docks
        // below the top bar at footer height plus the margin.
        val mapBottom = binding.mapContainer.y + binding.mapContainer.height / 2
        val selectedBottom = (binding.mapBorder.measuredHeight - marginLayoutParams.bottomMargin) / 2

        if (mapBottom >= selectedBottom) {
            binding.mapContainer.animate().y(
                binding.root.height - binding.footer.height - binding.mapContainer.height - dpToPx(
                    EDGE_MARGIN_DP).toFloat()
            ).setDuration(300L).start()
            binding.mapContainerClicker.animate().y(
                binding.root.height - binding.footer.height - binding.mapContainer.height - dpToPx(
                    EDGE_MARGIN_DP).toFloat()
            ).setDuration(300L).start()
        } else {
            binding.mapContainer.animate().y(
                binding.footer.height + dpToPx(EDGE_MARGIN_DP).toFloat()
            ).setDuration(300L).start()
            binding.mapContainerClicker.animate().y(
                binding.footer.height + dpToPx(EDGE_MARGIN_DP).toFloat()
            ).setDuration(300L).start()
        }
    }

    private fun hideControls() {
        if (view == null) return

        controlsVisible = false

        binding.appBar.fadeOut(300L)
        binding.footer.fadeOut(300L)

        val marginLayoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        val mapBottom = binding.mapContainer.y + binding.mapContainer.height / 2
        val selectedBottom = (binding.mapBorder.measuredHeight - marginLayoutParams.bottomMargin) / 2

        // With controls hidden the panel snaps flush to the bottom edge (root height minus panel
        // height) or to y 0, with no margin.
        if (mapBottom >= selectedBottom) {
            binding.mapContainer.animate().y(
                binding.root.height - binding.mapContainer.height.toFloat()
            ).setDuration(300L).start()
            binding.mapContainerClicker.animate().y(
                binding.root.height - binding.mapContainer.height.toFloat()
            ).setDuration(300L).start()
        } else {
            binding.mapContainer.animate().y(0f).setDuration(300L).start()
            binding.mapContainerClicker.animate().y(0f).setDuration(300L).start()
        }
    }

    // endregion

    // region Map

    private fun setMapVisibility(context: Context, state: Boolean) {
        if (view == null) return

        if (state) {
            // A dimmed tint shows the map is on and white shows it is off; the border fades over
            // 150 ms.
            binding.mapIcon.imageTintList = ContextCompat.getColorStateList(
                context,
                R.color.alpha_white_54
            )
            binding.mapBorder.fadeIn(150L)
        } else {
            binding.mapIcon.imageTintList = ContextCompat.getColorStateList(
                context,
                R.color.white
            )
            binding.mapBorder.fadeOut(150L)
        }

        notifyShowMapChanged(state)
    }

    private fun notifyShowMapChanged(showMap: Boolean) {
        // Reports the visibility to the presenter for this unit and channel, and stores it for
        // onSaveViewState; it throws if either id is null.
        presenter.setStreamVisible(showMap, unitId!!, channelId!!)
        this.showMap = showMap
    }

    private fun setupMapTouchListener() {
        binding.mapContainerClicker.setOnTouchListener onTouch@{ view: View, event: MotionEvent ->

            val marginLayoutParams = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            // Bounds are recomputed on every event from the border's current position and margins,
            // so they follow layout changes.
            val minY = binding.mapBorder.y - (marginLayoutParams.topMargin).toFloat()
            val maxY = binding.mapBorder.y + binding.mapBorder.measuredHeight -
                    (marginLayoutParams.bottomMargin).toFloat() -
                    view.measuredHeight.toFloat()
            val maxX = binding.mapBorder.width.toFloat() - view.width.toFloat()
            val offset = -binding.footer.height - dpToPx(EDGE_MARGIN_DP)

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffsetX = view.x - event.rawX
                    dragOffsetY = view.y - event.rawY
                    pressCount = 0
                    isDragging = true
                }
                MotionEvent.ACTION_MOVE -> {
                    var newY = event.rawY + dragOffsetY
                    val newX = event.rawX + dragOffsetX

                    // While controls are visible the panel is kept footer height plus the margin
                    // away from both the top and bottom bounds, so it never covers the bars.
                    newY = if (controlsVisible) {
                        if (newY < minY + binding.footer.height + dpToPx(EDGE_MARGIN_DP)) {
                            minY + binding.footer.height + dpToPx(EDGE_MARGIN_DP)
                        } else if (newY > maxY - (binding.footer.height + dpToPx(EDGE_MARGIN_DP))) {
                            maxY - (binding.footer.height + dpToPx(EDGE_MARGIN_DP))
                        } else {
                            newY
                        }
                    } else {
                        if (newY < minY) {
                            minY
                        } else if (newY > maxY) {
                            maxY
                        } else {
                            newY
                        }
                    }

                    // Horizontally the panel stays between 0 and the border width minus its own
                    // width.
                    val clampedX = when {
                        newX < 0f -> 0f
                        newX > maxX -> maxX
                        else -> newX
                    }

                    // The touch layer and the map move together, so the touch target stays over
                    // the map.
                    listOf(binding.mapContainer, view).forEach { mapView ->
                        mapView.apply {
                            translationY = newY
                            translationX = clampedX
                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // The release point picks a corner from the panel centre: with border width
                    // 1080, marginEnd 0, x 600 and width 360, the centre 780 is at least 540, so
                    // it is the right half.
                    val isRightHalf = view.x + view.width / 2 >= (binding.mapBorder.width - marginLayoutParams.marginEnd) / 2
                    val isBottomHalf = view.y + view.height / 2 >= (binding.mapBorder.measuredHeight - marginLayoutParams.bottomMargin) / 2

                    when {
                        // offset is minus (footer height + margin), so bottom corners shift up and
                        // top corners shift down; animateMapTo drops it when controls are hidden.
                        isRightHalf && isBottomHalf -> animateMapTo(maxX, maxY, offset)
                        isRightHalf && !isBottomHalf -> animateMapTo(maxX, minY, -offset)
                        !isRightHalf && isBottomHalf -> animateMapTo(0f, maxY, offset)
                        !isRightHalf && !isBottomHalf -> animateMapTo(0f, minY, -offset)
                    }

                    isDragging = false
                    // After a drag the controls hide again 3.5 s later.
                    handler.postDelayed(hideControlsTask, 3500L)
                }
            }

            return@onTouch true
        }
    }

    private fun animateMapTo(x: Float, y: Float, offset: Int) {
        MapPanelAnimator.slideMapPanels(binding.mapContainer, binding.mapContainerClicker, x, y, if (controlsVisible) offset.toFloat() else 0f)
    }

    private fun setupMapBorder(rootView: View) {
        // This only hides the border when the map is off; it never shows it.
        if (!showMap) {
            binding.mapIcon.imageTintList = ContextCompat.getColorStateList(
                activity!!,
                R.color.white
            )
            binding.mapBorder.setInvisible()
        }
    }

    private fun layoutMapViews(rootView: View) {
        setupMapBorder(rootView)

        // The size comes from whole-screen metrics: one third of the width in landscape and one
        // third of the height in portrait. For a 1080x2340 portrait screen the size is 780 and,
        // with 24 px margins, x = 1080 - 24 - 24 - 780 = 252.
        val displayMetrics = Resources.getSystem().displayMetrics
        val isLandscape = resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val size = if (isLandscape) {
            displayMetrics.widthPixels / 3
        } else {
            displayMetrics.heightPixels / 3
        }

        listOf(binding.mapContainer, binding.mapContainerClicker).forEach { mapContainer ->
            mapContainer.x = displayMetrics.widthPixels - dpToPx(EDGE_MARGIN_DP) - dpToPx(EDGE_MARGIN_DP).toFloat() - size
            mapContainer.y = if (controlsVisible) getDimensionPx(activity!!, R.dimen.footer_size).toFloat() else 0f

            // Both views are given the touch layer's LayoutParams with only the width changed to
            // size.
            val layoutParams = binding.mapContainerClicker.layoutParams
            layoutParams.width = size
            mapContainer.layoutParams = layoutParams

            mapContainer.clipToOutline = true
        }

        setupMapTouchListener()
        setupMapButtons(rootView)

        // The map controller is created 300 ms later, on a new main-thread Handler instead of the
        // field.
        Handler(Looper.getMainLooper()).postDelayed({
            createMapController(binding.mapContainer)
        }, 300L)
    }

    private fun createMapController(container: ViewGroup) {
        container.show()
        // With setPopsLastView(false) the router keeps its root controller when popped.
        val childRouter =
            getChildRouter(container).setPopsLastView(false)

        val routerTransaction = RouterTransaction.with(MapController(false)).tag("UnitMapController")
        childRouter.setRoot(routerTransaction)

        // The controller is fetched back by the tag set on the transaction.
        mapController = childRouter.getControllerWithTag("UnitMapController") as MapController

        mapController?.setMapViewListener(null)
        mapController?.setMapEventListener(null)
        // Registering this as the ready listener leads to onFinished once the map reports ready.
        mapController?.setMapReadyListener(this)

        Handler(Looper.getMainLooper()).postDelayed({
            enableMapController()
        }, 300)
    }

    private fun enableMapController() {
        mapController?.setLoadingVisible(true)
    }

    /**
     * The map becomes a static preview: dragging, buttons and padding are turned off and the
     * address is shown. The presenter is then asked for the unit, and the result comes back in
     * showUnit.
     */
    override fun onFinished() {
        mapController?.let { map ->
            map.setMapDragEnabled(false)
            map.setButtonsVisible(false)
            map.setMapPadding(0, 0, 0, 0)
            map.setAddressVisible(true)
        }

        released = true
        presenter.updateUnit(unitId!!)
    }

    override fun showUnit(unitModel: UnitModel) {
        // Updates without a position are ignored. The first model is kept, and later updates only
        // replace its position.
        if (unitModel.position != null) {
            if (this.unitModel == null) {
                this.unitModel = unitModel
            } else {
                this.unitModel?.position = unitModel.position
            }
            mapController?.let { map ->
                map.createUnitMarker(this.unitModel!!, true)?.let { marker ->
                    marker.isSelected = true
                    map.addUnitMarker(marker)
                    map.centerOnUnitMarker(marker, true)
                }
            }
        }
    }

    override fun refreshView() {
        if (view != null) {
            // Rebuilds the map layout from scratch, which creates another map controller after the
            // delay.
            layoutMapViews(view!!)
        }
    }

    // endregion

    // region Presenter

    override fun createPresenter(): LiveStreamPresenter2 {
        return mainActivityHolder.liveStreamPresenter()
    }

    private fun startPlayback() {
        setPlayingState(false)
        scheduleHideControls()
        binding.fullScreenStreamView

        // A null or blank link falls back to starting the stream by unit and channel ids.
        if (!streamLink.isNullOrBlank()) {
            playStream()
        } else {
            playUnitStream()
        }
    }

    private fun playStream() {
        val streamView = binding.fullScreenStreamView
        // The ids are passed here as nullable values, while the unit-stream path requires them
        // non-null.
        streamView.playStream(streamLink!!, unitId, channelId) { message -> onStreamError(message) }
    }

    private fun onStreamError(message: String) {
        showStreamError(message)
    }

    private fun playUnitStream() {
        val streamView = binding.fullScreenStreamView
        streamView.startStream(unitId!!, channelId!!) { message -> onUnitStreamError(message) }
    }

    private fun onUnitStreamError(message: String) {
        showStreamError(message)
    }

    /**
     * Both stream error paths stop the view, switch to the play icon and show the message.
     */
    private fun showStreamError(message: String) {
        binding.fullScreenStreamView.stopStream()
        setPlayingState(true)
        showMessage(message)
    }

    private fun scheduleHideControls() {
        handler.postDelayed(hideControlsTask, 3500L)
    }

    override fun createViewState(): LiveStreamStateHolder {
        return LiveStreamStateHolder()
    }

    /**
     * Names LivestreamView's implementation explicitly, so the call goes to the interface's
     * version.
     */
    override fun setLoadingVisible(visible: Boolean) {
        super<LivestreamView>.setLoadingVisible(visible)
    }

    override fun showProgress() {
        super<LivestreamView>.showProgress()
    }

    override fun setErrorVisible(errorVisible: Boolean) {
        super<LivestreamView>.setErrorVisible(errorVisible)
    }

    // endregion

}
