/*
 * Plays one recorded video file full screen, with a seekable timeline, a toolbar and a floating
 * map panel that can be dragged and snapped to a corner. Setup runs in onCreateView, then loadData
 * or onRestoreViewState picks a start action. preparePlayback creates a single ExoPlayer and parks
 * that action in pendingAction. The action runs once, either when the player reaches READY or,
 * while isSeeking is set, on the next position discontinuity. Timeline values are times in seconds
 * based on the model's eventTime, converted to player milliseconds by subtracting eventTime and
 * multiplying by 1000. show/hideControls keep footerVisible current, and the map drag and snap
 * math reads it.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.welmerix.MapPanelAnimator
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon_local_1504.R
import databinding.VideoFilesFullScreenBinding
import androidx.media3.exoplayer.DefaultRenderersFactory
import app.map.FinishedListener
import app.map.MapController
import app.model.UnitModel
import app.model.VideoFilesModel
import app.unitdetails.UnitDetailsController
import app.list.configureNavigationBar
import app.list.configureSystemBars
import app.list.dpToPx
import app.list.fadeIn
import app.list.fadeOut
import app.list.getDimensionPx
import app.list.setInvisible
import app.list.setStatusBarIconsStyle
import app.list.show
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

/**
 * Serves as the view, the file selection listener and the map's FinishedListener. Saved playback
 * state goes into args, and map and control visibility go into the saved view state.
 */
class VideoFilesFullScreenController :
    ViewStateFragment<FileSelectionListener, FilesView2, FileUriStateSaver>,
    FileSelectionListener, FinishedListener {
    /**
     * A false value makes applyMapBorderStyle hide the map border and whiten the map button.
     */
    private var showMap: Boolean = true
    /**
     * Only the model constructor sets this, so a controller rebuilt from a Bundle keeps true.
     * loadData is the only reader.
     */
    private var autoPlay: Boolean = true
    /**
     * While true, the drag bounds, the snap offsets and layoutMapViews leave room for the footer
     * and timeline.
     */
    private var footerVisible = true
    /**
     * Set only in onRestoreViewState from args, where getLong yields 0 if the key is absent. The
     * seek helpers also fall back to 0 when it is null.
     */
    private var eventTime: Long? = null
    private var videoFilesModel: VideoFilesModel? = null
    private var unitModel: UnitModel? = null
    private lateinit var binding: VideoFilesFullScreenBinding
    /**
     * A timeline progress value passed to seekToProgress. In loadData, 0 means play from the start
     * without seeking.
     */
    private var currentProgress = 0
    /**
     * Holds a single slot, so a later preparePlayback or seekTo with a callback replaces an
     * earlier action. The action is cleared before it runs, on error and on release.
     */
    private var pendingAction: (() -> Unit)? = null
    private var player: ExoPlayer? = null
    private var wasPlaying = false

    /**
     * The map flag and the models are written to args. The progress and autoplay flag are kept in
     * fields only.
     */
    constructor(videoFilesModel: VideoFilesModel, unitModel: UnitModel, show: Boolean, currentProgress: Int, autoPlay: Boolean) {
        this.videoFilesModel = videoFilesModel
        this.unitModel = unitModel
        this.showMap = show
        this.currentProgress = currentProgress
        this.autoPlay = autoPlay
        args.putBoolean("KEY_SHOW_MAP", show)
        args.putParcelable(KEY_VIDEO_FILE, videoFilesModel)
        args.putParcelable(KEY_UNIT, unitModel)
    }

    /**
     * Restoring from a Bundle brings back the map flag and the models.
     */
    constructor(initialArgs: Bundle) : super(initialArgs) {
        // autoPlay and currentProgress are not read here, so they keep their defaults of true and
        // 0 until onRestoreViewState loads progress from args.
        this.showMap = initialArgs.getBoolean("KEY_SHOW_MAP")
        this.videoFilesModel = initialArgs.getParcelable(KEY_VIDEO_FILE)
        this.unitModel = initialArgs.getParcelable(KEY_UNIT)
    }

    override fun createPresenter(): MapFilesPresenter = mainActivityHolder.mapFilesPresenter()

    override fun createViewState(): FileUriStateSaver = FileUriStateSaver()

    /**
     * Locks orientation again, undoing the SENSOR mode set in onAttach. It also resets the status
     * bar icons and tells UnitDetailsController to update before normal back handling.
     */
    override fun handleBack(): Boolean {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        setStatusBarIconsStyle()
        activity?.dispatchEvent(UnitDetailsController.OnUpdate(true))
        return super.handleBack()
    }


    /**
     * Kotlin needs a super<...> qualifier to choose which inherited implementation to call. This
     * one delegates to FileSelectionListener's.
     */
    override fun setLoadingVisible(isVisible: Boolean) {
        super<FileSelectionListener>.setLoadingVisible(isVisible)
    }

    override fun showEmpty() {
        super<FileSelectionListener>.showEmpty()
    }

    /**
     * The landscape flag comes from a resource boolean and is passed to the timeline. Landscape
     * styles only the navigation bar, portrait styles both system bars. Free rotation is then
     * allowed while the controller is attached.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        val isLandscape = resources?.getBoolean(R.bool.is_landscape) ?: false
        binding.timelineView.setLandscape(isLandscape)
        if (isLandscape) {
            configureNavigationBar()
        }else {
            configureSystemBars()
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Restoring the view state rebuilds the map panel, including its delayed child controller.
     */
    override fun onViewStateInstanceRestored(isLoading: Boolean) {
        this.view?.let { setupMapView(it) }
    }

    /**
     * Units without a position are ignored. The first unit is stored whole, and later calls copy
     * only its position onto the stored unit. Nothing is drawn until mapController exists, which
     * is at least 300 ms after setupMapView.
     */
    override fun onUnitSelected(unitModel: UnitModel) {
        if (unitModel.position == null) return
        val currentUnit = currentUnit
        if (currentUnit == null) {
            this.currentUnit = unitModel
        } else {
            currentUnit.position = unitModel.position
        }
        val controller = mapController
        controller?.let {
            val marker = controller.createUnitMarker(this.currentUnit!!, true)
            if (marker != null) {
                marker.isSelected = true
                controller.addUnitMarker(marker)
                controller.centerOnUnitMarker(marker, true)
            }
        }
    }

    /**
     * The map calls this through the ready listener registered in createMapController. It strips
     * the map to a bare draggable view: no address, no buttons, zero padding.
     */
    override fun onFinished() {
        val mapController = this.mapController
        if (mapController != null) {
            mapController.setAddressVisible(false)
            mapController.setButtonsVisible(false)
            val d = 0
            mapController.setMapPadding(d, d, d, d)
            mapController.setMapDragEnabled(true)
        }
    }
    private var mapController: MapController? = null
    private var currentUnit: UnitModel? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // binding has to be assigned before the setup calls, which all read it. setupTimeline and
        // setupToolbar dereference the models with !!, so the models must already be set.
        binding = VideoFilesFullScreenBinding.inflate(inflater, container, false)
        setupTimeline()
        applyMapBorderStyle()
        setupPlaybackToggle()
        setupToolbar()
        // Insets are applied as a bottom margin on the root, see applyBottomInset.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            applyBottomInset(view, insets)
        }
        return binding.root
    }

    /**
     * Pending 300 ms and 500 ms map posts are dropped so they cannot touch the binding after the
     * view is gone.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        mapHandler.removeCallbacksAndMessages(null)
        releasePlayer()
    }

    override fun setErrorVisible(isVisible: Boolean) {
        super<FileSelectionListener>.setErrorVisible(isVisible)
    }


    /**
     * showMap comes from the saved view state and defaults to true. The playback fields come from
     * args as written by onSaveViewState. A paused video is only sought, a playing one is sought
     * and then resumed, and both run once the new player is READY.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        Log.d("VideoFilesFullScreen", "VideoFilesFullScreenController.onRestoreViewState: ")
        super.onRestoreViewState(view, savedViewState)
        showMap = savedViewState.getBoolean("KEY_SHOW_MAP", true)
        applyMapBorderStyle()
        isStopped = args.getBoolean(KEY_IS_STOPPED)
        timeToStart = args.getLong(KEY_TIME_TO_START)
        eventTime = args.getLong(KEY_EVENT_TIME)
        currentProgress = args.getInt(KEY_CURRENT_PROGRESS)
        restoreVisibility(savedViewState,view)
        setLoading(true)
        updatePlayPauseIcons(isStopped)
       if (!isStopped){
           preparePlayback { seekToEventAndResume() }
       }else{
           preparePlayback { seekToEventTime() }
       }
    }

    /**
     * UI visibility goes into outState, while playback state goes into args so the Bundle
     * constructor path can read it in onRestoreViewState. videoFilesModel must be non-null here.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean("KEY_SHOW_MAP", showMap)
        outState.putBoolean("KEY_APP_BAR_VISIBLE", binding.appBar.visibility == View.VISIBLE)
        args.putBoolean(KEY_IS_STOPPED, isStopped)
        args.putLong(KEY_TIME_TO_START, timeToStart)
        args.putLong(KEY_EVENT_TIME, videoFilesModel!!.eventTime)
        args.putInt(KEY_CURRENT_PROGRESS, binding.timelineView?.getCurrentProgress() ?: 0)
    }

    /**
     * The autoPlay and currentProgress flags pick one start path. With progress 0, playback
     * starts on READY. Without autoPlay and with a progress, the player seeks and then plays. With
     * autoPlay and a progress, it only seeks and shows the play icon.
     */
    override fun loadData() {
        view?.let { setupMapView(it) }
        // Example: progress 0 plays on READY whatever autoPlay is. Progress 40 with autoPlay false
        // seeks, then plays. Progress 40 with autoPlay true only seeks.
        val shouldSeek = !autoPlay && currentProgress != 0
        val shouldPlayNow  = currentProgress == 0
        val shouldAutoPlay = autoPlay && currentProgress != 0
        setLoading(true)
        // Only the seek-only case marks the player stopped and shows the play icon.
        updatePlayPauseIcons(shouldAutoPlay)
        when {
            shouldPlayNow  -> preparePlayback { playOnReady() }
            shouldSeek     -> preparePlayback { seekAndPlay() }
            shouldAutoPlay -> preparePlayback { seekToEvent() }
        }
    }

    private fun seekAndPlay() {
        // The callback is handed to seekTo, so play waits for the seek's position discontinuity,
        // not just READY.
        seekTo(currentProgress, videoFilesModel!!.eventTime) { playWhenSought() }
    }

    /**
     * Identical to playWhenSought. They differ only in the path that invokes them.
     */
    private fun playOnReady() {
        resumePlayback()
    }

    private fun playWhenSought() {
        resumePlayback()
    }

    /**
     * Set on ACTION_DOWN to view position minus raw touch point, so the panel keeps the point
     * where the finger grabbed it.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    private var dragState: Int = 0
    private var isDragging: Boolean = false
    private var dragActive: Boolean = false

    /**
     * While true, READY does not run pendingAction. The seek's position discontinuity runs it
     * instead.
     */
    private var isSeeking = false
    /**
     * Main-looper handler for the staggered map setup. onDestroyView clears it.
     */
    private val mapHandler = Handler(Looper.getMainLooper())
    /**
     * A timeline time saved to args. Drag stop, playback steps and timeline finish update it.
     */
    private var timeToStart: Long = 0L
    /**
     * Written only by updatePlayPauseIcons, so it always matches the visible icon.
     */
    private var isStopped = false


    /**
     * Positions the panel first. The map controller is then attached 300 ms later, and its loading
     * indicator is turned on 500 ms after that.
     */
    private fun setupMapView(view: View) {
        layoutMapViews(view)
        setupMapDrag(view)
        mapHandler.postDelayed({ attachMapDelayed() }, 300)
        setupMapButtons(view)
    }

    private fun attachMapDelayed() {
        createMapController(binding.mapContainer)
    }

    /**
     * The child router keeps its root (setPopsLastView(false)), and setRoot replaces any earlier
     * map. The controller is looked up by the same tag and cast.
     */
    private fun createMapController(container: ViewGroup) {
        container.show()
        val router = getChildRouter(container).setPopsLastView(false).apply {
            setRoot(RouterTransaction.with(MapController(false)).tag("UnitMapControllerFiles"))
        }
        val controller = router.getControllerWithTag("UnitMapControllerFiles") as MapController
        controller.setMapViewListener(null)
        controller.setMapEventListener(null)
        // Registering this controller as the ready listener is what triggers onFinished.
        controller.setMapReadyListener(this)
        this.mapController = controller
        mapHandler.postDelayed({ enableMapController() }, 500)
    }

    private fun enableMapController() {
        mapController?.setLoadingVisible(true)
    }

    private fun setupPlaybackToggle() {
        // A tap on the video toggles the controls, using the app bar's visibility as the current
        // state.
        binding.playerView.setOnClickListener {
            if (isDragging) {
                return@setOnClickListener
            }
            if (binding.appBar.visibility == View.VISIBLE) hideControls() else showControls()
        }
    }

    private fun setupMapButtons(view: View) {
        // Both buttons ask the presenter to refresh after changing map visibility. The map button
        // toggles according to whether mapBorder is visible.
        binding.closeMapButton.setOnClickListener {
            setMapShown(it.context, false)
            presenter.refresh()
        }
        binding.mapButton.setOnClickListener {
            if (binding.mapBorder != null && binding.mapBorder.visibility == View.VISIBLE)
            setMapShown(it.context, false)
            else setMapShown(it.context, true)
            presenter.refresh()
        }
    }

    private fun setupMapDrag(view: View) {
        // Bounds are measured inside mapBorder. screenHeight is the top limit (border y minus top
        // margin), screenBottomY is the lowest y the panel's top may reach, and screenWidth is the
        // largest x. Every event is consumed.
        binding.mapContainerClicker.setOnTouchListener { v, event ->
            val params = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            val screenHeight = binding.mapBorder.y - params.topMargin
            val screenBottomY = binding.mapBorder.y + binding.mapBorder.measuredHeight - params.bottomMargin - v.measuredHeight
            val screenWidth = binding.mapBorder.width.toFloat() - v.width.toFloat()
            val footerHeight = binding.footer.height
            val timelineHeight = binding.timelineView.height

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffsetX = v.x - event.rawX
                    dragOffsetY = v.y - event.rawY
                    dragState = 0
                    dragActive = true
                }

                MotionEvent.ACTION_MOVE -> {
                    var currentY = event.rawY + dragOffsetY
                    var currentX = event.rawX + dragOffsetX
                    // Example with controls shown: screenHeight 0, footer 120 px and 8dp = 24 px
                    // give topBound 144. screenBottomY 1500 with timeline 200 gives bottomBound
                    // 1156.
                    val topBound = screenHeight + (if (footerVisible) dpToPx(8f) + footerHeight else 0)
                    val bottomBound = screenBottomY - (if (footerVisible) footerHeight + timelineHeight + dpToPx(8f) else 0)
                    currentY = when {
                        currentY < topBound -> topBound
                        currentY > bottomBound -> bottomBound
                        else -> currentY
                    }
                    currentX = when {
                        currentX < 0f -> 0f
                        currentX > screenWidth -> screenWidth
                        else -> currentX
                    }
                    // The container and its touch overlay move together, so the touch area follows
                    // the map.
                    listOf(binding.mapContainer, v).forEach {
                        it.apply {
                            translationY = currentY
                            translationX = currentX
                        }
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Snap the map to the nearest corner of the border area
                    val isRight = v.x + v.width / 2 >= (binding.mapBorder.width - params.marginEnd) / 2
                    val isBottom = v.y + v.height / 2 >= (binding.mapBorder.measuredHeight - params.bottomMargin) / 2
                    if (isRight && isBottom) {
                        // Bottom corners get a negative offset to lift the panel above footer and
                        // timeline. Top corners get a positive one to sit below the footer.
                        val y = -footerHeight - timelineHeight - dpToPx(8f)
                        animateMapPosition(screenWidth, screenBottomY, y)
                    } else if (isRight) {
                        animateMapPosition(screenWidth, screenHeight, footerHeight + dpToPx(8f))
                    } else if (isBottom) {
                        val y = -footerHeight - timelineHeight - dpToPx(8f)
                        animateMapPosition(0f, screenBottomY, y)
                    } else {
                        animateMapPosition(0f, screenHeight, footerHeight + dpToPx(8f))
                    }
                    dragActive = false
                }
            }
            return@setOnTouchListener true
        }
    }

    /**
     * The offset is dropped to 0 while the controls are hidden.
     */
    private fun animateMapPosition(x: Float, y: Float, offset: Int) {
        MapPanelAnimator.slideMapPanels(
            binding.mapContainer,
            binding.mapContainerClicker,
            x, y, if (footerVisible) offset.toFloat() else 0f
        )
    }

    private fun setupTimeline() {
        binding.let {
            it.pauseIcon.setOnClickListener {
                updatePlayPauseIcons(true)
                pausePlayback() }
            it.playIcon.setOnClickListener {
                updatePlayPauseIcons(false)
                startPlayback()
            }
            // Example: eventTime 1000 and progress 1030 seek to 30 × 1000 = 30000 ms. Cut mode
            // resumes only if playback was not paused.
            it.timelineView.onStopDragListener = { progress ->
                timeToStart = progress
                player?.seekTo((progress - videoFilesModel!!.eventTime).toInt() * 1000L)
                if (!isStopped) binding.timelineView.enterCutMode()
            }
            // Each playback step asks the presenter to load files from that time.
            it.timelineView.onPlaybackStepListener = { time ->
                presenter?.loadFilesFrom(time)
                timeToStart = time
            }
            // At the end it rewinds to the event start and pauses, seeking to 1 ms rather than 0.
            it.timelineView.onTimelineFinishListener = {
                timeToStart = videoFilesModel!!.eventTime
                pausePlayback()
                player?.seekTo(1L)
                updatePlayPauseIcons(true)
            }
            it.timelineView.debounceFactor = 100
            // The range is eventTime to eventTime + duration, covered by one segment, with the
            // cursor starting at eventTime. Labels use the unit's server time zone.
            it.timelineView.setData(
                VideoTimelineDomain(
                    videoFilesModel!!.eventTime,
                    videoFilesModel!!.eventTime,
                    videoFilesModel!!.eventTime + videoFilesModel!!.duration,
                    listOf(
                        TimelineSegmentDomain(
                            videoFilesModel!!.eventTime,
                            videoFilesModel!!.eventTime + videoFilesModel!!.duration
                        )
                    )
                ).apply { timeZone = unitModel!!.serverTimeZone }
            )
        }
    }

    /**
     * Does nothing without a view. The player and its listener are built once per player lifetime
     * with decoder fallback enabled. Each call sets the media item and prepares it again.
     */
    private fun preparePlayback(action: () -> Unit) {
        if (view == null) return
        setLoading(true)
        pendingAction = action
        if (player == null) {
            val factory = DefaultRenderersFactory(activity!!.applicationContext)
            factory.setEnableDecoderFallback(true)
            player = ExoPlayer.Builder(activity!!.applicationContext, factory)
                .build()
            binding.playerView.player = player
            player?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> setLoading(true)
                        // READY runs the pending action only when no seek is in flight. Otherwise
                        // the discontinuity below completes it.
                        Player.STATE_READY -> {
                            if (!isSeeking) {
                                setLoading(false)
                                val action = pendingAction
                                pendingAction = null
                                action?.invoke()
                            }
                        }
                    }
                }

                override fun onEvents(player: Player, events: Player.Events) {
                    // A discontinuity while seeking ends the seek and runs the waiting callback
                    // once.
                    if (events.contains(Player.EVENT_POSITION_DISCONTINUITY) && isSeeking) {
                        isSeeking = false
                        setLoading(false)
                        val action = pendingAction
                        pendingAction = null
                        action?.invoke()
                    }
                }

                // Any error clears the loading, seek and pending state, so no queued action runs
                // later.
                override fun onPlayerError(error: PlaybackException) {
                    setLoading(false)
                    isSeeking = false
                    pendingAction = null
                    setErrorVisible(true)
                }
            })
        }
        player?.setMediaItem(MediaItem.fromUri(Uri.parse(videoFilesModel!!.url)))
        player?.prepare()
    }

    /**
     * Same steps as startPlayback, used by the READY and seek callbacks.
     */
    private fun resumePlayback() {
        if (view == null) return
        player?.play()
        binding.timelineView.enterCutMode()
    }

    private fun startPlayback() {
        if (view == null) return
        player?.play()
        binding.timelineView.enterCutMode()
    }

    /**
     * Stops the timeline cursor together with the player.
     */
    private fun pausePlayback() {
        if (view == null) return
        player?.pause()
        binding.timelineView.cancelMoving()
    }

    private fun showControls() {
        if (view == null) return
        binding.let {
            footerVisible = true
            it.appBar.fadeIn(300)
            it.footer.fadeIn(300)
            it.timelineView.fadeIn(300)
            val params = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            val isBottom = binding.mapContainer.y + binding.mapContainer.height / 2 >= (binding.mapBorder.measuredHeight - params.bottomMargin) / 2
            // Example for a bottom panel: root 2000, footer 120, map 600, timeline 200 and 8dp =
            // 24 give y = 2000 − 120 − 600 − 200 − 24 = 1056.
            if (isBottom) animateContainersY(
                (binding.root.height - binding.footer.height).toFloat() -
                        binding.mapContainer.height - binding.timelineView.height - dpToPx(8f)
            ) else {
                animateContainersY(binding.footer.height.toFloat() + dpToPx(8f))
            }
        }
    }

    /**
     * animate().y sets an absolute y over 300 ms for both the panel and its overlay.
     */
    private fun animateContainersY(y: Float) {
        if (view == null) return
        binding.mapContainer.animate().y(y).setDuration(300).start()
        binding.mapContainerClicker.animate().y(y).setDuration(300).start()
    }

    private fun hideControls() {
        if (view == null) return
        binding.let {
            footerVisible = false
            it.appBar.fadeOut(300)
            it.footer.fadeOut(300)
            it.timelineView.fadeOut(300)
            val params = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            val isBottom = binding.mapContainer.y + binding.mapContainer.height / 2 >= (binding.mapBorder.measuredHeight - params.bottomMargin) / 2
            // With the controls hidden, a bottom panel sits flush with the root's bottom and a top
            // panel at y 0.
            if (isBottom) animateContainersY(
                binding.root.height.toFloat() - binding.mapContainer.height
            ) else {
                animateContainersY(0f)
            }
        }
    }

    /**
     * Clearing pendingAction stops a stale callback from firing on a later player. The icons are
     * reset to the paused state.
     */
    private fun releasePlayer() {
        if (view == null) return
        updatePlayPauseIcons(true)
        binding.progress.visibility = View.GONE
        player?.apply {
            stop()
            clearMediaItems()
            release()
        }
        player = null
        pendingAction = null
    }

    /**
     * During loading the timeline becomes invisible, keeping its space, while the footer is
     * removed from layout.
     */
    private fun setLoading(isLoading: Boolean) {
        if (view == null) return
        binding.let {
            it.progress.visibility = if (isLoading) View.VISIBLE else View.GONE
            if (!isLoading) {
                it.timelineView.show() } else it.timelineView.setInvisible()
            it.footer.visibility = if (!isLoading) View.VISIBLE else View.GONE
        }
    }

    /**
     * Uses whole-display metrics, not the window. The panel width is a third of the width in
     * landscape and a third of the height in portrait. Example in portrait: 1080×2340 gives 780,
     * and x = 1080 − 16dp − 780.
     */
    private fun layoutMapViews(view: View) {
        val displayMetrics = Resources.getSystem().displayMetrics
        val isLandscape = resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val size = if (isLandscape) displayMetrics.widthPixels / 3 else displayMetrics.heightPixels / 3
        listOf<ViewGroup>(binding.mapContainer, binding.mapContainerClicker).forEach {

            it.x = (displayMetrics.widthPixels - dpToPx(8f) - dpToPx(8f) - size).toFloat()
            it.y = if (footerVisible) getDimensionPx(activity!!, R.dimen.footer_size).toFloat() else 0f
            // Both views receive the clicker's LayoutParams object with the new width.
            val layoutParams = binding.mapContainerClicker.layoutParams
            layoutParams.width = size
            it.layoutParams = layoutParams
            it.clipToOutline = true
        }
    }

    private fun restoreVisibility(savedViewState: Bundle, view: View) {
        // Missing state defaults to visible. The app bar, footer and timeline follow the same
        // flag.
        val wasVisible = savedViewState.getBoolean("KEY_APP_BAR_VISIBLE", true)
        binding.appBar.visibility = if (wasVisible) View.VISIBLE else View.GONE
        binding.footer.visibility = if (wasVisible) View.VISIBLE else View.GONE
        binding.timelineView.visibility = if (wasVisible) View.VISIBLE else View.GONE
    }

    /**
     * The system bottom inset becomes the root's bottom margin and is consumed, so children do not
     * apply it again.
     */
    private fun applyBottomInset(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        (view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = insets.systemWindowInsetBottom
        return insets.consumeSystemWindowInsets()
    }

    /**
     * Only the hidden case is styled. A shown map keeps the layout's default look.
     */
    private fun applyMapBorderStyle() {
        if (!showMap) {
            binding.mapButton.imageTintList = ContextCompat.getColorStateList(activity!!, R.color.white)
            binding.mapBorder.setInvisible()
        }
    }

    /**
     * No callback is passed, so isSeeking stays false and nothing waits on the seek.
     */
    private fun seekToEventTime() {
        seekTo(currentProgress, eventTime ?: 0)
    }

    private fun seekToEventAndResume() {
        seekTo(currentProgress, eventTime ?: 0)
        resumePlayback()
    }

    private fun seekToEvent() {
        seekTo(currentProgress, videoFilesModel!!.eventTime)
    }

    /**
     * seekToProgress returns a timeline time, which is shifted by the base time and scaled to ms.
     * Example: 1045 with time 1000 gives 45000 ms. A callback marks the seek in flight so that
     * READY will not run it early.
     */
    private fun seekTo(currentProgress: Int, time: Long, onReady: (() -> Unit)? = null) {
        if (view == null) return
        val positionMs = (binding.timelineView.seekToProgress(currentProgress) - time)*1000
        wasPlaying = player?.isPlaying == true
        if (onReady != null) {
            isSeeking = true
            pendingAction = onReady
        }
        player?.seekTo(positionMs)
    }

    /**
     * true shows the play icon and marks the player stopped, false does the opposite.
     */
    private fun updatePlayPauseIcons(stopped: Boolean) {
        if (stopped) {
            binding.let {
                it.pauseIcon.setInvisible()
                it.playIcon.show()
                isStopped = true
            }
        } else {
            binding.let {
                it.pauseIcon.show()
                it.playIcon.setInvisible()
                isStopped = false
            }
        }
    }

    private fun setupToolbar() {
        with(binding){
            // The title uses the display name of the camera whose id matches the file's channel,
            // falling back to the cam string plus the channel number.
            val zone: SimpleTimeZone? = unitModel!!.serverTimeZone
            val videoSettings = unitModel?.videoSettings
            var title = videoSettings
                ?.cameras
                ?.firstOrNull { it.id == videoFilesModel!!.channel }
                ?.getDisplayName(activity!!)
                ?: "${root.context.getString(R.string.cam)} ${videoFilesModel!!.channel}"
            // The date is formatted in the server zone when one is set, reading eventTime as
            // seconds.
            val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).apply { zone?.let { timeZone = it } }
            val formattedDate = sdf.format(Date(videoFilesModel!!.eventTime * 1000L))
            toolbar.title = "$title, $formattedDate"
            appBar.bringToFront()
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    /**
     * Shown dims the map button, hidden makes it white. The border fades over 150 ms and showMap
     * is saved later.
     */
    private fun setMapShown(context: Context, show: Boolean) {
        if (view == null) return
        if (show) {
            binding.let {
                it.mapButton.imageTintList =
                    ContextCompat.getColorStateList(context, R.color.alpha_white_54)
                it.mapBorder.fadeIn(150)
            }
        } else {
            binding.let {
                it.mapButton.imageTintList = ContextCompat.getColorStateList(context, R.color.white)
                it.mapBorder.fadeOut(150)
            }
        }
        this.showMap = show
    }

    companion object {
        /**
         * These keys are stored in args by onSaveViewState and the constructor, not in the view
         * state Bundle.
         */
        private const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        private const val KEY_TIME_TO_START = "KEY_TIME_TO_START"
        private const val KEY_EVENT_TIME = "KEY_EVENT_TIME"
        private const val KEY_CURRENT_PROGRESS = "KEY_CURRENT_PROGRESS"
        private const val KEY_VIDEO_FILE = "KEY_VIDEO_FILE"
        private const val KEY_UNIT = "KEY_UNIT"
    }
}
