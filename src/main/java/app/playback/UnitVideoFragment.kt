/*
 * Plays back recorded video for one unit and camera channel over a scrollable timeline, with a
 * small map that can be dragged and that follows the unit's position at the played time. Playing
 * starts in startPlayback, which asks VideoQueryTask for a stream link at currentTime; a fresh
 * ExoPlayer is built for each link, and releasePlayer tears it down and returns playbackState to
 * STOPPED. The stopped flag holds the user's play/pause choice, apart from playbackState, so that
 * attach, restore and timeline drags know whether to start playing again. Cut mode stops playback
 * and hides the map so a span can be picked on the timeline; the picked span is saved through
 * NotificationFilterFragment and onTypeSelected. Flags and position survive recreation through
 * args, which the Bundle constructor reads back, and through the saved view state.
 */
package app.playback

import javax.inject.Inject
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import app.navigation.ControllerEvent
import app.list.configureNavigationBar
import app.list.configureSystemBars
import app.list.dpToPx
import app.list.fadeIn
import app.list.fadeOut
import app.list.getDimensionPx
import app.list.screenWidth
import app.list.getScreenY
import app.list.setStatusBarIconsStyle
import app.list.setInvisible
import app.list.show
import app.failure.Failure
import app.map.MapController
import app.map.MapReadyListener
import app.model.UnitModel
import app.navigation.ViewStateFragment
import app.navigation.LoadingView
import app.navigation.dispatchEvent
import app.notifications.ui.NotificationFilterFragment
import app.ui.binding.FullscreenPlaybackBinding
import app.video.VideoQueryTask
import app.welmerix.MapPanelAnimator
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

/**
 * Fragment that displays the video recording. Contains exoplayer, timeline,
 * save and cancel buttons.
 */
class UnitVideoFragment :
    ViewStateFragment<VideoTimelineView, PlaybackPresenter, PlaybackStateRestorer>,
    VideoTimelineView,
    MapReadyListener,
    NotificationFilterFragment.OnTypeSelectedListener {

    companion object {
        /**
         * Corner offset in dp that the drop handler passes to animateMapTo when the map snaps to a
         * bottom corner.
         */
        private const val marginDp = 8

        /**
         * Keys in args. The Bundle constructor reads them back when the fragment is recreated, and
         * onSaveViewState and onDetach write the current values.
         */
        private const val KEY_CAMERA_NAME = "KEY_CAMERA_NAME"
        private const val KEY_UNIT_ID = "KEY_UNIT_ID"
        private const val KEY_CHANNEL_ID = "KEY_CHANNEL_ID"
        private const val KEY_STREAM_LINK = "KEY_STREAM_LINK"
        private const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        private const val KEY_IS_CUT_MODE = "KEY_IS_CUT_MODE"
        private const val KEY_TIME_TO_START = "KEY_TIME_TO_START"
        private const val KEY_TIMELINE = "KEY_TIMELINE"
    }

    /**
     * Progress of the current player: LOADING from the link request until the player is ready,
     * RUNNING while playing, and STOPPED after releasePlayer.
     */
    enum class PlaybackState {
        RUNNING, STOPPED, LOADING
    }

    private lateinit var binding: FullscreenPlaybackBinding
    /**
     * Written only by onFinished.
     */
    private var paused: Boolean = false
    private var requestedChannel: Int? = null
    private var timelineDomain: VideoTimelineDomain? = null

    // Offsets between the touch point and the dragged map panel
    private var dragOffsetX = 0f
    /**
     * Second half of the touch-to-panel offset that ACTION_DOWN records, so the panel keeps its
     * grip point under the finger during ACTION_MOVE.
     */
    private var dragOffsetY = 0f
    private var activePointer = 0
    /**
     * Timeline position that the next stream request starts from. Timeline steps, drag ends and
     * timeline finish update it, and it is saved to args for recreation.
     */
    private var currentTime: Long = 0L
    private var cameraName: String? = ""
    private var unitId: Long? = 0L
    private var channelId: Int? = 0
    private var streamLink: String? = ""
    private var player: ExoPlayer? = null
    @Inject
    lateinit var getStreamLinkFromDevice: VideoQueryTask
    private var unitModel: UnitModel? = null
    private var mapController: MapController? = null
    /**
     * User's play/pause choice, set only through updatePlayPauseIcons. It starts as true, so
     * nothing plays until the user taps play or a saved false is restored.
     */
    private var stopped: Boolean = true
    private var dragging = false
    /**
     * Whether the map border is shown right now. setMapVisible keeps it up to date and the saved
     * view state holds it.
     */
    private var mapShown = true
    /**
     * User's wish to see the map, kept apart from mapShown so that leaving cut mode shows the map
     * again only if the user had not closed it.
     */
    private var shouldShowMap = true
    private var cutMode = false
    /**
     * Never reassigned here, so the branches for a hidden footer stay unused. When it is true, the
     * map starts below the footer height and keeps 8dp margins at the bottom.
     */
    private var footerVisible = true

    var playbackState: PlaybackState = PlaybackState.STOPPED

    /**
     * Constructor for creating fragment
     */
    constructor(
        videoTimelineDomain: VideoTimelineDomain,
        unitId: Long,
        channelId: Int,
        cameraName: String
    ) {
        // The timeline is put into args too, so the Bundle constructor can rebuild it;
        // onCreateView needs it to be non-null.
        this.timelineDomain = videoTimelineDomain
        args.putSerializable(KEY_TIMELINE, videoTimelineDomain)
        // Playback starts at the first segment, so timelineSegments must not be empty, because
        // first() throws on an empty list.
        this.currentTime = videoTimelineDomain.timelineSegments.first().startTime
        this.cameraName = cameraName
        args.putString(KEY_CAMERA_NAME, cameraName)
        this.unitId = unitId
        args.putLong(KEY_UNIT_ID, unitId)
        this.channelId = channelId
        args.putInt(KEY_CHANNEL_ID, channelId)
    }

    /**
     * Constructor for restoring/recreating fragment
     */
    constructor(args: Bundle) : super(args) {
        // Keys missing from args come back as null, 0 or false; for example, with no saved
        // KEY_TIME_TO_START, currentTime is 0.
        this.cameraName = args.getString(KEY_CAMERA_NAME)
        this.streamLink = args.getString(KEY_STREAM_LINK)
        this.unitId = args.getLong(KEY_UNIT_ID)
        this.channelId = args.getInt(KEY_CHANNEL_ID)
        this.stopped = args.getBoolean(KEY_IS_STOPPED)
        // The cast fails if the bundle has no timeline, so args must come from the other
        // constructor or from a saved state.
        this.timelineDomain = args.getSerializable(KEY_TIMELINE) as VideoTimelineDomain
        this.currentTime = args.getLong(KEY_TIME_TO_START)
    }

    private fun loadStream(
        time: Long,
        unitId: Long,
        channel: Int,
        onSuccess: (String) -> Unit,
        onFailure: () -> Unit
    ) {
        // binding is used right after this, so a call without a view does nothing. That covers
        // retries from player errors that arrive after detach.
        if (view == null) return
        this.requestedChannel = channel
        binding.progress.visibility = View.VISIBLE
        // LOADING is set before the request so that the link callback builds a player. If pause or
        // release sets STOPPED in the meantime, the link that arrives is dropped.
        playbackState = PlaybackState.LOADING
        getStreamLinkFromDevice.withArgs(time, unitId, channel)
            .execute { result ->
                result.fold(
                    { failure ->
                        this.let {
                            // On failure, the failure type selects a message (traffic limit, unit
                            // offline, or a general unavailable text), and that message goes to
                            // the onSuccess callback, which startPlayback uses to stop the
                            // timeline and show it.
                            it.activity?.let { activity ->
                                val errorMsg = when (failure) {
                                    is Failure.TrafficLimitFailure -> activity.getString(R.string.video_traffic_run_out)
                                    is Failure.UnitOfflineFailure -> activity.getString(R.string.video_unit_offline)
                                    else -> activity.getString(R.string.live_stream_is_not_available)
                                }
                                onSuccess(errorMsg)
                            }
                            releasePlayer()
                        }
                    },
                    { link ->
                        this.let {
                            // Guards against a link that arrives after the user paused, or after
                            // releasePlayer ran during the request.
                            if (playbackState != PlaybackState.STOPPED) {
                                streamLink = link
                                // Only one player lives at a time: the previous one is released
                                // before its replacement is built and stored in player.
                                player?.release()
                                val renderersFactory =
                                    DefaultRenderersFactory(
                                        activity!!.applicationContext
                                    ).apply { setEnableDecoderFallback(true) }
                                val newPlayer =
                                    ExoPlayer.Builder(activity!!.applicationContext, renderersFactory)
                                        .build()
                                binding.videoView.setPlayer(newPlayer)
                                val item: MediaItem = MediaItem.fromUri(Uri.parse(link))
                                newPlayer.setMediaItem(item)
                                newPlayer.addListener(object : Player.Listener {
                                    override fun onPlaybackStateChanged(playbackState: Int) {
                                        when (playbackState) {
                                            Player.STATE_BUFFERING -> {
                                            }

                                            // Once the player is ready, it plays, the spinner
                                            // hides, and the onFailure callback runs;
                                            // startPlayback uses that callback to start the
                                            // timeline moving, so the timeline advances only after
                                            // video is actually playing.
                                            Player.STATE_READY -> {
                                                newPlayer.play()
                                                binding.progress.visibility = View.GONE
                                                this@UnitVideoFragment.playbackState =
                                                    PlaybackState.RUNNING
                                                onFailure()
                                            }

                                            // When the stream ends, the player is released and the
                                            // state goes back to STOPPED.
                                            Player.STATE_ENDED -> {
                                                releasePlayer()
                                            }

                                            Player.STATE_IDLE -> {
                                            }
                                        }
                                    }

                                    // On a player error, the player is released and a new link is
                                    // requested for the same time and channel. releasePlayer sets
                                    // STOPPED, but loadStream sets LOADING again before
                                    // requesting, so the new link is still used.
                                    override fun onPlayerError(error: PlaybackException) {
                                        releasePlayer()
                                        loadStream(
                                            time,
                                            unitId,
                                            channel,
                                            onSuccess,
                                            onFailure
                                        )
                                    }
                                })
                                // prepare plus playWhenReady makes the player start on its own
                                // when it is ready; the listener's play() call on STATE_READY does
                                // the same.
                                newPlayer.prepare()
                                newPlayer.playWhenReady = true
                                player = newPlayer
                                // This analytics listener only logs the error. The retry comes
                                // from the Player.Listener above.
                                newPlayer.addAnalyticsListener(object : AnalyticsListener {
                                    override fun onPlayerError(
                                        eventTime: AnalyticsListener.EventTime,
                                        error: PlaybackException
                                    ) {
                                        Log.d("Player", "Playback error: ${error.message}")
                                    }
                                })
                            }
                        }
                    }
                )
            }
    }


    private fun applyMapVisibility() {
        // Initially hide the map if the user has hidden it
        if (!mapShown) {
            binding.mapIcon.imageTintList =
                ContextCompat.getColorStateList(activity!!, R.color.white)
            binding.mapBorder.setInvisible()
        }
    }

    private fun setupMapView(view: View) {
        val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
        // The panel width is a third of the long side in either orientation. For example, a
        // 1080x2340 portrait screen uses 2340/3 = 780 px, and in landscape 2340/3 = 780 px too.
        val widthPixels: Int = when (resources!!.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> displayMetrics.widthPixels / 3
            else -> displayMetrics.heightPixels / 3
        }

        val mapContainer = binding.mapContainer
        val mapContainerClicker = binding.mapContainerClicker

        listOf(mapContainer, mapContainerClicker).forEach { map ->
            map.x =
                (displayMetrics.widthPixels - dpToPx(8f) - dpToPx(8f)).toFloat() - widthPixels
            map.y = when (footerVisible) {
                true -> getDimensionPx(activity!!, R.dimen.footer_size).toFloat()
                else -> 0f
            }
            // The width is set on the clicker's params, and both the map and the clicker are given
            // those params, so the touch layer and the map keep the same size.
            binding.mapContainerClicker.layoutParams.width = widthPixels
            map.layoutParams = binding.mapContainerClicker.layoutParams
            map.clipToOutline = true
        }

        // A transparent clicker on top of the map takes the drag gestures, and every move or snap
        // is applied to both views together. Returning true keeps the whole gesture, so the map
        // underneath gets no touches.
        binding.mapContainerClicker.setOnTouchListener { v, event ->
            val topMargin = (binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            val bottomMargin = (binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
            // Vertical bounds come from the map border, less its margins and the clicker's own
            // height, so the panel stays inside the border.
            val minY = binding.mapBorder.y - topMargin
            val maxY = binding.mapBorder.y + binding.mapBorder.measuredHeight - bottomMargin - v.measuredHeight
            val minX = 0f
            val maxX = binding.mapBorder.width - v.width.toFloat()
            val appBarScreenY = binding.appBar.height

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Records the offset between the panel and the raw touch point, so the panel
                    // moves with the finger and does not jump its corner to the touch.
                    dragOffsetX = v.x - event.rawX
                    dragOffsetY = v.y - event.rawY
                    activePointer = 0
                    dragging = true
                }

                MotionEvent.ACTION_MOVE -> {
                    var newY = event.rawY + dragOffsetY
                    var newX = event.rawX + dragOffsetX

                    // bottom margin = 8dp or 0dp, depending on footer visibility
                    val bottomVerticalMargin = when (footerVisible) {
                        true -> dpToPx(8f)
                        else -> 0
                    }

                    // Maximum Y offset
                    newY = when {
                        (newY < (minY + appBarScreenY)) -> minY + appBarScreenY
                        (newY > (maxY - bottomVerticalMargin)) -> maxY - bottomVerticalMargin
                        else -> newY
                    }

                    // Maximum X offset
                    newX = when {
                        (newX < minX) -> minX
                        (newX > maxX) -> maxX
                        else -> newX
                    }

                    listOf(mapContainer, v).forEach {
                        it.translationY = newY
                        it.translationX = newX
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val marginEnd = (binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams).marginEnd
                    // On release, the panel snaps to the nearest corner. Its centre is compared
                    // with the middle of the border: the midpoint of the usable width, and half of
                    // the height less the bottom margin plus the app bar height.
                    val imageIconCenterX = v.x + v.width / 2
                    val mapBoundsRightQuarterX = (binding.mapBorder.width - marginEnd) / 2
                    val isRightWay = imageIconCenterX >= mapBoundsRightQuarterX

                    val imageIconCenterY = v.y + v.height / 2
                    // decide which side
                    val mapBoundsBottomQuarterY = (binding.mapBorder.measuredHeight - bottomMargin +
                            binding.appBar.measuredHeight) / 2
                    val isDownWay = imageIconCenterY >= mapBoundsBottomQuarterY

                    when {
                        // Bottom corners pass a negative 8dp margin and top corners pass the app
                        // bar height; animateMapTo uses that margin only when the footer is
                        // visible.
                        isRightWay && isDownWay -> animateMapTo(maxX, maxY, -dpToPx(marginDp.toFloat()))
                        isRightWay && !isDownWay -> animateMapTo(maxX, minY, appBarScreenY)
                        !isRightWay && isDownWay -> animateMapTo(minX, maxY, -dpToPx(marginDp.toFloat()))
                        !isRightWay && !isDownWay -> animateMapTo(minX, minY, appBarScreenY)
                    }
                    dragging = false
                }
            }
            true
        }

        // Creating MapController and related initialization
        binding.mapContainer.show()
        // setPopsLastView(false) keeps the map root in place. The root is created only once and
        // found again by its tag, so recreating the view reuses the same MapController.
        val childRouter = getChildRouter(binding.mapContainer).setPopsLastView(false).apply {
            if (!hasRootController()) {
                setRoot(
                    RouterTransaction
                        .with(MapController(false)).tag("UnitMapController")
                )
            }
            rebindIfNeeded()
        }
        val controller: MapController =
            with(childRouter.getControllerWithTag("UnitMapController") as MapController) {
                // The view and event listeners are cleared and only the ready listener points back
                // to this fragment.
                setMapViewListener(null)
                setMapEventListener(null)
                setMapReadyListener(this@UnitVideoFragment)
                this
            }
        mapController = controller

        binding.mapClose.setOnClickListener {
            // Closing the map also clears shouldShowMap, so leaving cut mode does not bring it
            // back; the unit is then loaded again through the presenter.
            shouldShowMap = false
            it.context.setMapVisible(false)
            presenter.loadUnit()
        }

        binding.mapIcon.setOnClickListener {
            // Toggles by the border's current visibility rather than by mapShown, and records the
            // choice in shouldShowMap before the unit is loaded again.
            if (binding.mapBorder?.visibility == View.VISIBLE) {
                shouldShowMap = false
                it.context.setMapVisible(false)
            } else {
                shouldShowMap = true
                it.context.setMapVisible(true)
            }
            presenter.loadUnit()
        }
    }

    private fun animateMapTo(x: Float, y: Float, margin: Int) {
        // With the footer hidden, the margin is replaced by 0, so the panel sits flush in its
        // corner.
        MapPanelAnimator.slideMapPanels(
            binding.mapContainer,
            binding.mapContainerClicker,
            x,
            y,
            if (footerVisible) margin.toFloat() else 0f
        )
    }

    private fun setupToolbar() {
        binding.toolbar.title = cameraName
        // Keeps the app bar above the map panel, which can be dragged under it.
        binding.appBar.bringToFront()

        binding.toolbar.setNavigationOnClickListener {
            activity?.apply {
                onBackPressed()
            }
        }
    }

    /**
     * Manage the interior of the system navigation panel to avoid overlapping the bottom buttons
     * with it.
     */
    private fun applyBottomInset(
        viewToApply: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // The inset becomes a bottom margin on the view itself instead of padding. Returning
        // CONSUMED keeps child views from applying the same inset again.
        val params: ViewGroup.MarginLayoutParams =
            viewToApply.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        return WindowInsetsCompat.CONSUMED
    }

    private fun applyAppBarVisibility(savedViewState: Bundle, view: View) {
        // Restoring AppBar visibility state, by default the app bar is visible
        val appBarVisible = savedViewState.getBoolean("KEY_APP_BAR_VISIBLE", true)
        when (appBarVisible) {
            true -> {
                binding.appBar.show()
                binding.footer.show()
            }

            else -> {
                binding.appBar.setInvisible()
                binding.footer.setInvisible()
            }
        }
    }

    private fun setupClickListeners() {
        with(binding) {
            saveIcon.setOnClickListener {
                // Passes this fragment as the listener, so the chosen type comes back through
                // onTypeSelected together with the cut span.
                router.pushController(
                    RouterTransaction
                        .with(
                            NotificationFilterFragment(
                                this@UnitVideoFragment,
                                NotificationFilterFragment.Mode.MODE_PLAYBACK
                            )
                        )
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler(true))
                )
            }

            cutIcon.setOnClickListener {
                // Entering cut mode stops playback and marks the player as stopped. The map is
                // hidden and the timeline switches to its portrait layout whatever the
                // orientation.
                timelineView.enterCutMode()
                releasePlayer()
                updatePlayPauseIcons(true)
                cutMode = true
                it.context.setMapVisible(!cutMode)
                updateActionIcons(cutMode)
                binding.timelineView.setLandscape(false)
            }

            closeIcon.setOnClickListener {
                timelineView.reset()
                timelineView.cancelMoving()
                cutMode = false

                // Check if the map is shown to make it shown again in portrait mode.
                if (shouldShowMap) it.context.setMapVisible(!cutMode)

                updateActionIcons(cutMode)
                // Restores the timeline layout that the resource gives for the current
                // orientation; if resources are unavailable, the portrait layout is used.
                binding.timelineView.setLandscape(
                    resources?.getBoolean(R.bool.is_landscape) ?: false
                )
            }

            pauseIcon.setOnClickListener {
                // Pausing releases the player rather than pausing it, so playing again requests a
                // new link at currentTime.
                releasePlayer()
                updatePlayPauseIcons(true)
                timelineView.cancelMoving()
            }

            playIcon.setOnClickListener {
                updatePlayPauseIcons(false)
                binding.pauseIcon.visibility = View.VISIBLE
                startPlayback()
            }

            // Every timeline step moves the map position on the presenter and becomes the start
            // time for the next link request.
            timelineView.onPlaybackStepListener = { time ->
                presenter?.seekTo(time)
                this@UnitVideoFragment.currentTime = time
            }

            // The spinner shows during a drag only if video was running, because playback restarts
            // when the drag ends.
            timelineView.onStartDragListener = {
                if (playbackState == PlaybackState.RUNNING) {
                    binding.progress.visibility = View.VISIBLE
                }
            }

            // Dropping the timeline restarts the stream at the new time unless the user has
            // paused.
            timelineView.onStopDragListener = { currentTimeSec ->
                currentTime = currentTimeSec
                if (!stopped) startPlayback()
            }

            // At the end of the timeline, the position rewinds to the domain's startTime and
            // playback stops with the play icon shown.
            timelineView.onTimelineFinishListener = {
                currentTime = timelineDomain!!.startTime
                releasePlayer()
                updatePlayPauseIcons(true)
                timelineView.cancelMoving()
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Excludes the timeline area from system gestures
                root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself, so the exclusion rect is computed once,
                        // after the first layout, when the timeline has its final position and
                        // height.
                        root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        activity?.findViewById<ViewGroup>(android.R.id.content)?.let { root ->
                            root.systemGestureExclusionRects =
                                listOf(
                                    Rect(
                                        0,
                                        timelineView.getScreenY(),
                                        screenWidth,
                                        timelineView.getScreenY() + this@UnitVideoFragment.binding.timelineView.height
                                    )
                                )
                        }
                    }
                })
            }
        }
    }

    /**
     * unitId and channelId are non-null after either constructor. The two callbacks pair with
     * loadStream: onSuccess gets a failure message and stops everything, and onFailure runs when
     * the player becomes ready.
     */
    private fun startPlayback() {
        loadStream(currentTime, unitId!!, channelId!!,
            onSuccess = { errorMsg ->
                releasePlayer()
                binding.timelineView.cancelMoving()
                updatePlayPauseIcons(true)
                showMessage(errorMsg)
            },
            onFailure = {
                binding.timelineView.startMoving()
            })
    }

    private fun releasePlayer() {
        if (view == null || view == null) return
        // Clearing the state to STOPPED is what makes any link still in flight get dropped in
        // loadStream.
        binding.progress.visibility = View.GONE
        streamLink = null
        playbackState = PlaybackState.STOPPED
        player?.stop()
        player?.clearMediaItems()
        player?.release()
        player = null
    }

    override fun onTypeSelected(tag: String) {
        if (view == null) return
        with(binding.timelineView) {
            // The timeline reports the picked event time, start and duration, and these go to the
            // presenter with the selected type; after that the timeline is reset and cut mode
            // ends.
            reportValues { eventTime, startTime, duration ->
                presenter.loadVideoTimeline(
                    unitId = unitId!!, camId = channelId!!,
                    tag = tag,
                    eventTime = eventTime,
                    startTime = startTime,
                    duration = duration
                )
            }
            reset()
            cutMode = false
            updateActionIcons(false)
        }
    }

    /**
     * Defined on Context so the colour lookups use the calling view's context. The tint is dimmed
     * while the map is visible and white while it is hidden.
     */
    private fun Context.setMapVisible(mapIsVisible: Boolean) {
        if (view == null) return
        val fadeTime = 150L
        if (mapIsVisible) {
            binding.mapIcon.imageTintList =
                ContextCompat.getColorStateList(this, R.color.alpha_white_54)
            binding.mapBorder.fadeIn(fadeTime)
        } else {
            binding.mapIcon.imageTintList =
                ContextCompat.getColorStateList(this, R.color.white)
            binding.mapBorder.fadeOut(fadeTime)
        }
        // The presenter learns the map's visibility for this unit and camera, and mapShown records
        // the new state for saving.
        presenter.setPlayback(mapIsVisible, unitId = unitId!!, cameraId = channelId!!)
        mapShown = mapIsVisible
    }

    override fun createViewState(): PlaybackStateRestorer {
        return PlaybackStateRestorer()
    }

    override fun createPresenter(): PlaybackPresenter {
        return mainActivityHolder.playbackPresenter()
    }

    private fun updateActionIcons(cut: Boolean) {
        if (view == null) return
        // Cut mode swaps the icon sets: close and save appear, and map and cut are hidden.
        binding.closeIcon.visibility = if (cut) View.VISIBLE else View.GONE
        binding.saveIcon.visibility = if (cut) View.VISIBLE else View.GONE
        binding.mapIcon.visibility = if (cut) View.GONE else View.VISIBLE
        binding.cutIcon.visibility = if (cut) View.GONE else View.VISIBLE
    }

    private fun updatePlayPauseIcons(stopped: Boolean) {
        // Besides switching the icons, this stores the stopped flag that onAttach, the timeline
        // drag end, restore and save all read.
        this.stopped = stopped
        binding.playIcon.visibility = if (stopped) View.VISIBLE else View.GONE
        binding.pauseIcon.visibility = if (stopped) View.GONE else View.VISIBLE
    }

    private fun notifyChildVisible() {
        val childRouter = getChildRouter(binding.mapContainer)
        // Only a LoadingView at the top of the map router's back stack is told to show its loading
        // state.
        if (childRouter.backstack.isNotEmpty() &&
            childRouter.backstack.last().controller is LoadingView
        ) {
            (childRouter.backstack.last().controller as LoadingView)
                .setLoadingVisible(true)
        }
    }

    override fun handleBack(): Boolean {
        activity?.let {
            // Leaving the screen drops the sensor orientation that onAttach set, releases the
            // player and asks the activity to show navigation again.
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
            setStatusBarIconsStyle()
        }
        releasePlayer()
        activity?.dispatchEvent(ControllerEvent.ShowNavigation(true))
        return super.handleBack()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Injection comes before startPlayback below, which needs getStreamLinkFromDevice.
        mainActivityHolder.inject(this)

        val landscape = resources?.getBoolean(R.bool.is_landscape) == true
        binding.timelineView.setLandscape(landscape)
        when (landscape) {
            // Landscape configures all system bars, and portrait only the navigation bar.
            true -> configureSystemBars()
            else -> configureNavigationBar()
        }

        // Allow the 4 orientation types, including portrait-reversed, for landscape
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

        // Playback released on detach starts again if the user had not stopped it
        if (!stopped && playbackState == PlaybackState.STOPPED) startPlayback()
    }

    override fun showUnit(unit: UnitModel) {
        // Updates come with the unit's position at the played time (the unit has no state here,
        // as on the live stream's map). The first unit is kept, later ones only move it, and the
        // marker is removed and re-added where it now stands.
        if (unit.position != null) {
            // Updates without a position are ignored. Otherwise a marker is built from the kept
            // model, selected, and both shown and added on the map controller.
            if (this.unitModel == null) {
                this.unitModel = unit
            } else {
                this.unitModel = this.unitModel!!.copy(state = unit.state, position = unit.position)
            }
            mapController?.let {
                it.createUnitMarker(unitModel!!, true)?.let { marker ->
                    marker.isSelected = true
                    it.showUnitMarkers(listOf(marker))
                    it.addUnitMarker(marker)
                }
            }
        }
    }

    override fun onFinished() {
        // The map controller is set up even without a view: dragging, buttons and padding are
        // turned off and the address is shown.
        mapController?.let {
            it.setMapDragEnabled(false)
            it.setButtonsVisible(false)
            it.setMapPadding(0, 0, 0, 0)
            it.setAddressVisible(true)
        }
        paused = true
        if (view == null) return

        // The map is synced to the timeline's current time only while the map is shown.
        if (mapShown) presenter?.seekTo(binding.timelineView.currentTimeSec)

        presenter.onTimeSelected(unitId!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        oldViewState: Bundle?
    ): View {
        binding = FullscreenPlaybackBinding.inflate(inflater, container, false)
        // setupMapView must run before applyMapVisibility, which changes the map icon and border.
        setupClickListeners()
        setupMapView(binding.root)
        applyMapVisibility()
        setupToolbar()
        // timelineDomain is set by both constructors; the bundle one reads it from args.
        binding.timelineView.setData(timelineDomain!!)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            applyBottomInset(view, insets)
        }

        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // The stream link is stored before releasePlayer clears it.
        args.putString(KEY_STREAM_LINK, streamLink)
        releasePlayer()
        // The timeline stops moving too, since the player behind it is gone.
        binding.timelineView.cancelMoving()
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        notifyChildVisible()
        // These flags come from args, which onSaveViewState wrote.
        this.stopped = args.getBoolean(KEY_IS_STOPPED)
        this.cutMode = args.getBoolean(KEY_IS_CUT_MODE)

        updateActionIcons(cutMode)
        updatePlayPauseIcons(stopped)
        applyAppBarVisibility(savedViewState, view)

        // Restoring map visibility, by default mapShown is true
        mapShown = savedViewState.getBoolean("KEY_MAP_IS_SHOWN", true)

        // by default shouldShowMap is true
        shouldShowMap = savedViewState.getBoolean("KEY_SHOULD_SHOW_MAP", true)

        applyMapVisibility()

        if (mapShown) presenter?.seekTo(binding.timelineView.currentTimeSec)
        // Runs after the flags are restored, so startPlayback below sees the saved play/pause
        // choice.
        streamLink = args.getString(KEY_STREAM_LINK)

        // When coming back to the app, "stopped" variable defines if the video is playing
        // or not
        if (!stopped) startPlayback()
    }

    override fun onActivityResumed(activity: android.app.Activity) {
        // When the activity resumes, the map's loading view is shown again, but only while this
        // fragment has a view.
        if (view != null) notifyChildVisible()
    }

    override fun showEmptyState() {
        // The cast assumes the host is MainActivity, and an empty text is shown if resources are
        // unavailable.
        val mainActivity = activity as MainActivity
        mainActivity.showError(resources?.getString(R.string.could_not_save_playback) ?: "")
    }

    /**
     * Reports that saving has started as a success message, not as a loading view.
     */
    override fun showLoading() {
        val mainActivity = activity as MainActivity
        mainActivity.showSuccessMessage(resources?.getString(R.string.the_files_are_being_saved) ?: "")
    }

    override fun showEmpty(){
        super.showEmpty()
    }

    override fun setLoadingVisible(visible: Boolean) {
        super.setLoadingVisible(visible)
        // Shown on top of the router: its map is told too, as on resume
        if (visible && view != null) notifyChildVisible()
    }

    override fun setErrorVisible(refreshing: Boolean) {
        super.setErrorVisible(refreshing)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        //Saving flags for controller restoration
        outState.run {
            // Map, map-wish and app bar flags go to the view state, and the play, cut and time
            // values go to args.
            putBoolean("KEY_MAP_IS_SHOWN", mapShown)
            putBoolean("KEY_SHOULD_SHOW_MAP", shouldShowMap)
            putBoolean("KEY_APP_BAR_VISIBLE", binding.appBar.visibility == View.VISIBLE)
        }
        // The play/pause flag is saved, so restoring the view starts playback again if it was
        // playing.
        args.putBoolean(KEY_IS_STOPPED, stopped)
        args.putBoolean(KEY_IS_CUT_MODE, cutMode)
        args.putLong(KEY_TIME_TO_START, currentTime)
        // This overwrites the line above, so the timeline's currentTimeSec is what the Bundle
        // constructor reads back as currentTime.
        args.putLong(KEY_TIME_TO_START, binding.timelineView.currentTimeSec)
    }


}
