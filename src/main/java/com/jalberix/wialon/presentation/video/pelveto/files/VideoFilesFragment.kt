/*
 * Shows a two-column grid of recorded video files for one unit, with a timeline that drives
 * playback across all of them and an optional embedded map that marks the unit. The presenter
 * calls applyStreamsSettings, which builds the adapter and runs applyFilter. applyFilter narrows
 * the files to the visible camera channels, shows or hides the map and hands the result to the
 * adapter. The play, pause, drag-seek and finish handlers reach every bound view holder by adapter
 * position, and that position is taken as the index into filteredFiles. setLoadingVisible moves
 * the screen between foreground and background, stopping previews and recording which ones were
 * playing. The Bundle args and saved view state carry the filtered list, the background flag and
 * the playing positions across recreation.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import app.navigation.BaseMvpView
import com.jalberix.wialon.presentation.MainActivity
import app.navigation.ViewStateFragment
import app.map.MapController
import app.map.FinishedListener
import app.model.UnitModel
import app.model.VideoFilesModel
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamSettingsDialog
import com.jalberix.wialon_local_1504.R
import app.ui.binding.VideoFilesPreviewBinding
import app.list.hide
import app.list.setInvisible
import app.list.show
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import app.map.entities.UnitMarker
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.concurrent.TimeUnit

/**
 * UI for browsing video files.
 */
class VideoFilesFragment : ViewStateFragment<UnitVideoView, UnitVideoSettingsPresenter, FilesStateSaver>, UnitVideoView, FinishedListener, LiveStreamSettingsDialog.StreamSettingsListener {

    /**
     * Span in seconds set by seekToFile from a millisecond value, for example 90000 ms gives 90;
     * it is added to a file's eventTime to get the end of the range.
     */
    private var selectedDuration = 0L
    private lateinit var binding: VideoFilesPreviewBinding
    private var mapController: MapController? = null
    private var pendingMapObject: UnitMarker? = null
    private var adapter: VideoFilesAdapter? = null
    /**
     * Becomes true after the first onFinished, so later map-ready callbacks skip centering on
     * pendingMapObject.
     */
    private var wasPaused = false
    /**
     * Controls whether onFinished and onRestoreViewState load unit streams; it is also passed with
     * page requests and used in default stream settings.
     */
    private var mapVisible = true
    /**
     * Last settings applied or confirmed; while null, the camera button builds default settings
     * from files.
     */
    private var streamSettings: UnitStreamsSettings? = null
    private val files: List<VideoFilesModel>
    /**
     * Its indices are used as adapter positions by every playback handler, so it must stay in the
     * order given to the adapter.
     */
    private var filteredFiles = emptyList<VideoFilesModel>()
    /**
     * eventTime of the file picked in seekToFile; drag positions have it subtracted to get a
     * file-relative offset, and timeline finish resets playbackPosition to it.
     */
    private var baseTime = 0L

    private var playbackPosition = 0L
    /**
     * Set true whenever the play icon is shown (after pause and on timeline finish) and false once
     * play is pressed.
     */
    private var isPlaying = true
    private var inBackground = false
    /**
     * Channel ids that reported a finished seek after a drag; once its size equals
     * filteredFiles.size the progress bar is hidden.
     */
    private var loadedPreviews = mutableListOf<Int>()
    private var unitModel: UnitModel? = null
    /**
     * Pairs of (adapter position, channel id) for previews that were playing when the screen went
     * to background; saved as JSON.
     */
    private var playingViews = mutableListOf<Pair<Int, Int>>()
    private val titleTime: String

    /**
     * Writes every input into args so the Bundle constructor can rebuild the controller;
     * KEY_IS_STOPPED defaults to true when absent.
     */
    constructor(unitModel: UnitModel?, titleTime: String, files: List<VideoFilesModel>) {
        args.apply {
            putParcelable(KEY_UNIT, unitModel)
            putString(KEY_TITLE_TIME, titleTime)
            putParcelableArray(KEY_FILES, files.toTypedArray())
            isPlaying = getBoolean(KEY_IS_STOPPED, true)
        }
        this.unitModel = unitModel
        this.titleTime = titleTime
        this.files = files
    }

    /**
     * Rebuilds through the primary constructor, which writes the same values back into args, then
     * restores the filtered list and background flag. It throws if the title or files are missing.
     */
    constructor(args: Bundle) : this(
        unitModel = args.getParcelable<Parcelable>(KEY_UNIT) as? UnitModel,
        titleTime = args.getString(KEY_TITLE_TIME)!!,
        files = args.getParcelableArray(KEY_FILES)?.map { it as VideoFilesModel }!!
    )  {
        filteredFiles = args.getParcelableArray(KEY_FILTERED_FILES)?.map { it as VideoFilesModel } ?: emptyList()
        inBackground = args.getBoolean(KEY_IS_IN_BACKGROUND, false)
    }

    /**
     * Hides the video grid before the normal back handling runs.
     */
    override fun handleBack(): Boolean {
        binding.videoFilesRecycler.hide()
        return super.handleBack()
    }

    /**
     * A file is kept when the settings or the camera list is null, since `!= false` lets null
     * pass, or when a visible camera has the file's channel. For example, with camera 1 visible
     * and camera 2 hidden, files on channels 1, 2 and 3 keep only channel 1, because channel 3
     * matches no camera.
     */
    private fun applyFilter(streamsSettings: UnitStreamsSettings?, retry: Boolean = false) {
        if (view == null) {
            return
        }
        filteredFiles = files.filter { files ->
            streamsSettings?.camerasList?.any() {
                it.id == files.channel && it.isVisible
            } != false
        }
        // Stored so the Bundle constructor can restore the same filtered list.
        args.apply {
            putParcelableArray(KEY_FILTERED_FILES, filteredFiles.toTypedArray())
        }

        // The map is hidden only when the settings say false; null settings or a null flag rebuild
        // the map after 300 ms.
        if (streamsSettings != null && streamsSettings.isMainMapVisible == false) {
            hideMap()
        }else {
            Handler(Looper.getMainLooper()).postDelayed({
                showMap()
            }, 300)
        }


        // With nothing left to show, the footer disabler covers the controls and the timeline is
        // cleared.
        if (filteredFiles.isNotEmpty()) {
            binding.footerDisabler.hide()
        } else {
            binding.filePreviewProgressBar.hide()
            binding.footerDisabler.show()
            binding.timelineView.resetTimeline()
        }
        adapter?.setVideoFiles(filteredFiles)
    }

    /**
     * first throws if no filtered file has this channel. The timeline works in seconds: eventTime
     * 1000 and ms 90000 load and display the range 1000 to 1090.
     */
    private fun seekToFile(id: Int, ms: Long) {
        if (view == null) {
            return
        }
        binding.filePreviewProgressBar.hide()
        val fileToSeek = filteredFiles.first {
            it.channel == id
        }
        baseTime = fileToSeek.eventTime
        selectedDuration = ms / 1000

        presenter.loadFilesForRange(unitModel!!.id, fileToSeek.eventTime, fileToSeek.eventTime + selectedDuration)
        binding.timelineView.setData(VideoTimelineDomain(
            updateTime = fileToSeek.eventTime,
            startTime = fileToSeek.eventTime,
            endTime = fileToSeek.eventTime + selectedDuration,
            timelineSegments = listOf(TimelineSegmentDomain(fileToSeek.eventTime, fileToSeek.eventTime + selectedDuration))
            ).apply {
                // Throws if unitModel is null.
                timeZone = unitModel!!.serverTimeZone
            })


    }

    override fun setErrorVisible(visible: Boolean) {
        super.setErrorVisible(visible)
    }

    /**
     * Pushes the settings dialog with this controller as its listener, so the result comes back
     * through onSettingsConfirmed.
     */
    private fun startStream(id: Long, settings: UnitStreamsSettings) {
        router.pushController(
            RouterTransaction.with(
                LiveStreamSettingsDialog(
                    id,
                    settings,
                    this
                )
            ).pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Truncates both instants to midnight in the server zone and rounds the difference to whole
     * days, so a 23- or 25-hour day still counts as one. For example, a start at 23:00 and an end
     * at 01:00 two days earlier give -2. A null start uses the current time.
     */
    private fun daysBetween(
        startMillis: Long?,
        endMillis: Long,
        serverTimeZone: SimpleTimeZone
    ): Int {
        val startCal = Calendar.getInstance(serverTimeZone)
        startCal.timeInMillis = startMillis ?: System.currentTimeMillis() // Default to current time
        startCal[Calendar.HOUR_OF_DAY] = 0
        startCal[Calendar.MINUTE] = 0
        startCal[Calendar.SECOND] = 0
        startCal[Calendar.MILLISECOND] = 0

        val endCal = Calendar.getInstance(serverTimeZone)
        endCal.timeInMillis = endMillis
        endCal[Calendar.HOUR_OF_DAY] = 0
        endCal[Calendar.MINUTE] = 0
        endCal[Calendar.SECOND] = 0
        endCal[Calendar.MILLISECOND] = 0

        val diffInMillis = endCal.timeInMillis - startCal.timeInMillis
        return Math.round(diffInMillis.toDouble() / TimeUnit.DAYS.toMillis(1)).toInt()
    }


    private fun hideMap() {
        if (view == null) return
        binding.mapContainer.hide()
        mapVisible = false
    }

    /**
     * setPopsLastView(false) keeps the map from being popped off the child router; setRoot
     * replaces any existing map with a new MapController on each call.
     */
    private fun showMap() {
        if (view == null) {
            return
        }
        val container = binding.mapContainer
        container.show()
        val childRouter = getChildRouter(container).apply {
            setPopsLastView(false)
        }

        val transaction = RouterTransaction.with(MapController(false)).apply {
            tag(LIVE_STREAM_MAP_CONTROLLER)
        }
        childRouter.setRoot(transaction)
        (childRouter.getControllerWithTag(LIVE_STREAM_MAP_CONTROLLER) as MapController).apply {
            setMapViewListener(null)
            // The map-ready callback arrives in onFinished.
            setMapReadyListener(this@VideoFilesFragment)
            mapController = this
            mapVisible = true
            Handler(Looper.getMainLooper()).postDelayed({
                mapController?.setLoadingVisible(true)
            }, 300)
        }

    }

    /**
     * Shows exactly one of the two icons and mirrors the choice into isPlaying.
     */
    private fun updatePlayPauseIcons(isPlaying: Boolean) {
        if (isPlaying) {
            binding.pauseIcon.setInvisible() // Hide pause icon
            binding.playIcon.show() // Show play icon
            this.isPlaying = true
        } else {
            binding.pauseIcon.show() // Show pause icon
            binding.playIcon.setInvisible() // Hide play icon
            this.isPlaying = false
        }
    }

    /**
     * Only the top controller of the map container's child router is told, and only if it is a
     * BaseMvpView.
     */
    private fun notifyMapView(inFront: Boolean) {
        if (view == null) {
            return
        }
        val childRouter = getChildRouter(binding.mapContainer)
        val mapController = childRouter.getBackstack().takeIf { it.isNotEmpty() }
            ?.run { last().controller }
        if (mapController is BaseMvpView) {
            mapController.setLoadingVisible(inFront)
        }
    }

    /**
     * The loop bound is inclusive of itemCount. Positions without a bound holder return null and
     * are skipped. Every bound preview is stopped, and the ones that were playing are recorded;
     * this needs a non-null chId and an attached adapter.
     */
    private fun collectPlayingViews() {
        playingViews.clear()
        if (view == null) return
        for (i in 0..binding.videoFilesRecycler.adapter?.itemCount!!) {
            val holder = binding.videoFilesRecycler.findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.VideoFileViewHolder
            holder?.binding?.videoFiles?.let { view ->
                if (view.isPlaying()) {
                    playingViews.add(Pair(i, view.chId!!))
                }
                view.stopPlayback()
            }
        }
        binding.videoFilesRecycler.hide()
    }

    /**
     * Result of the settings dialog: it is stored, sent to the presenter under titleTime and
     * applied to the grid at once.
     */
    override fun onSettingsConfirmed(id: Long, streamSettings: UnitStreamsSettings) {
        this.streamSettings = streamSettings
        presenter.applyStreamSettings(id, titleTime, streamSettings)
        applyFilter(streamSettings)
    }

    /**
     * true brings the screen to the foreground; false sends it to the background, stopping
     * previews and clearing the timeline. The flag is mirrored into args for the Bundle
     * constructor.
     */
    override fun setLoadingVisible(loading: Boolean) {
        if (view == null) return
        if (loading) {
            notifyMapView(loading)
            binding.videoFilesRecycler.show()
            args.apply {
                putBoolean(KEY_IS_IN_BACKGROUND, false)
            }
            inBackground = false
        } else {
            collectPlayingViews()
            binding.timelineView.resetTimeline()
            binding.videoFilesRecycler.hide()
            args.apply {
                putBoolean(KEY_IS_IN_BACKGROUND, true)
            }
            inBackground = true
        }
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    /**
     * Builds a new adapter on every call. Page requests carry the map flag, the timeline progress
     * (0 without a view) and isPlaying. Seek callbacks go to seekToFile, and the trailing lambda
     * shows messages. The adapter is attached only when a view exists.
     */
    override fun applyStreamsSettings(settings: UnitStreamsSettings?, retry: Boolean) {
        adapter = VideoFilesAdapter(
            unitModel!!,
            {
                presenter.requestFilesPage(it, unitModel!!, mapVisible, if (view != null) binding.timelineView.getCurrentProgress() else 0, isPlaying)
            },
            { id, ms ->
                seekToFile(id.toInt(), ms.toLong())
            }
        ) {
            showMessage(it)
        }
        if (view == null) return
        with(binding.videoFilesRecycler) {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = this@VideoFilesFragment.adapter
            itemAnimator = null
            isFocusableInTouchMode = false
            isFocusable = false
        }
        // New items scroll the grid back to the top.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                binding.videoFilesRecycler.scrollToPosition(0)
            }
        })
        binding.filePreviewProgressBar.show()
        applyFilter(settings, retry)
        // Assigned after filtering, so the camera button uses these settings from now on.
        streamSettings = settings
    }

    /**
     * Stream visibility is requested even without a view; grid visibility then follows the
     * background flag.
     */
    override fun onViewStateInstanceRestored(show: Boolean) {
        super.onViewStateInstanceRestored(show)

        presenter.setStreamVisibility(unitModel!!.id, titleTime)
        if (view == null) return
        if (inBackground) {
            binding.videoFilesRecycler.hide()
        } else {
            binding.videoFilesRecycler.show()
        }
    }

    /**
     * Positions of null are ignored. An existing model only gets the new position, keeping its
     * other fields. The marker is added and centered only when the map controller has been created
     * and returns a marker.
     */
    override fun showUnit(unitModel: UnitModel) {
        if (unitModel.position != null) {
            this.unitModel?.let {
                it.position = unitModel.position
            } ?: run {
                this.unitModel = unitModel
            }

            mapController?.let {
                val mapObject = it.createUnitMarker(this.unitModel!!, isHighlighted = true)
                if (mapObject != null) {
                    mapObject.isSelected = true
                    it.addUnitMarker(mapObject)
                    it.centerOnUnitMarker(mapObject, true)
                }
            }

        }
    }

    /**
     * Map-ready callback: it locks dragging, hides the buttons, clears the padding, and loads
     * streams for the timeline's current second if the map is visible.
     */
    override fun onFinished() {
        mapController?.apply {
            setMapDragEnabled(false)
            setButtonsVisible(false)

            if (!wasPaused) {
                pendingMapObject?.let {
                    centerOnUnitMarker(it, true)
                }
            }
            setMapPadding(0, 0, 0, 0)
            setAddressVisible(true)
        }
        wasPaused = true
        if (mapVisible) {
            val currentTimeSec = binding.timelineView.currentTimeSec
            presenter?.loadUnitStreams(currentTimeSec)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = VideoFilesPreviewBinding.inflate(inflater, container, false)
        binding.apply {
            toolbar.title = titleTime
            toolbar.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            // Each bound holder plays its filtered file. The day offset between server time and
            // the first unfiltered file (eventTime seconds × 1000) is sent as a tag filter, and
            // any exception there is swallowed so playback still starts.
            playIcon.setOnClickListener {
                for (i in filteredFiles.indices) {
                    // Positions with no bound holder are skipped.
                    val holder = binding.videoFilesRecycler.findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.VideoFileViewHolder
                    holder?.play(filteredFiles[i])
                }
                try {
                    val nowMillis = unitModel!!.serverTimeInMs!!
                    val fileTimeMillis = files.first().eventTime * 1000
                    val serverTimeZone = unitModel!!.serverTimeZone

                    presenter.setTagFilter(daysBetween(nowMillis, fileTimeMillis, serverTimeZone!!).toString())
                } catch (_: Exception) {
                }
                updatePlayPauseIcons(isPlaying = false)
                timelineView.startMoving()
            }
            // Pauses every bound holder and stops the timeline, leaving the current position in
            // place.
            pauseIcon.setOnClickListener {
                for (i in filteredFiles.indices) {
                    val holder = binding.videoFilesRecycler.findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.VideoFileViewHolder
                    holder?.pause()
                }
                updatePlayPauseIcons(isPlaying = true)
                timelineView.cancelMoving()
            }
            // Without stored settings, it builds one camera per file, named from the unit's camera
            // settings or from the "cam" string plus the channel.
            videoCamButton.setOnClickListener {
                val settingsToSend = streamSettings ?: run {
                    val streamCamList = files.map {
                        val camera = unitModel?.videoSettings?.cameras?.firstOrNull { camera -> camera.id == it.channel }
                        val camName = camera?.getDisplayName(activity!!) ?: "${activity!!.getString(R.string.cam)} ${it.channel}"
                        StreamCamera(
                            id = it.channel,
                            name = camName
                        )
                    }
                    UnitStreamsSettings(
                        isMainMapVisible = mapVisible,
                        camerasList = streamCamList.toMutableList()
                    )
                }

                startStream(unitModel!!.id, settingsToSend)
            }
            // Each playback tick loads unit streams for that second and records it as the
            // position.
            timelineView.onPlaybackStepListener = {
                presenter?.loadUnitStreams(it.toLong())
                playbackPosition = it.toLong()
            }
            timelineView.debounceFactor = 100
            // Seeks every bound holder to the file-relative offset; baseTime 1000 dragged to 1030
            // seeks to 30. The progress bar appears only when isPlaying is true, and the timeline
            // restarts when it is false.
            timelineView.onStopDragListener = {
                playbackPosition = it.toLong()
                loadedPreviews.clear()
                if (view != null && isPlaying) {
                    binding.filePreviewProgressBar.show()
                }
                filteredFiles.forEachIndexed { index, file ->
                    val holder = binding.videoFilesRecycler.findViewHolderForAdapterPosition(index) as? VideoFilesAdapter.VideoFileViewHolder
                    holder?.seekTo((playbackPosition - baseTime).toInt(), file.channel) { loadedId ->
                        loadedPreviews.add(loadedId.toInt())
                        if (view != null && loadedPreviews.size == filteredFiles.size) {
                            binding.filePreviewProgressBar.hide()
                        }
                    }
                }

                if (!isPlaying) {
                    timelineView.startMoving()
                }
            }
            // Rewinds every bound holder, returns the position to baseTime and shows the play icon
            // again.
            timelineView.onTimelineFinishListener = {

                this@VideoFilesFragment.playbackPosition = baseTime

                for (i in filteredFiles.indices) {
                    val holder = binding.videoFilesRecycler.findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.VideoFileViewHolder
                    holder?.resetToStart()
                }

                updatePlayPauseIcons(isPlaying = true)
                timelineView.cancelMoving()

            }
            // Restores grid visibility from the background flag read in the Bundle constructor.
            if (inBackground) {
                binding.videoFilesRecycler.hide()
            } else {
                binding.videoFilesRecycler.show()
            }

            // Pads the bottom by the activity's stored inset.
            root.setPadding(0, 0, 0, MainActivity.bottomInset)

        }
        return binding.root
    }

    /**
     * Restores the playing positions only when they were saved, then loads streams if the map is
     * visible.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        val encodedPlayingViews = savedViewState.getString(KEY_PLAYING_VIEWS)
        if (encodedPlayingViews?.isNotEmpty() == true) {
            playingViews = (Gson().fromJson(encodedPlayingViews, object : TypeToken<MutableList<Pair<Int, Int>>>() {}.type))
        }

        if (mapVisible) presenter?.loadUnitStreams(binding.timelineView.currentTimeSec)
    }

    /**
     * Saved only when non-empty, which matches the check in onRestoreViewState.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        if (playingViews.isNotEmpty()) outState.putString(KEY_PLAYING_VIEWS, Gson().toJson(playingViews))
    }

    /**
     * Runs on first creation instead of onViewStateInstanceRestored.
     */
    override fun onNewViewStateInstance() {
        presenter.setStreamVisibility(unitModel!!.id, titleTime)
    }

    override fun createViewState(): FilesStateSaver {
        return FilesStateSaver()
    }

    override fun createPresenter(): UnitVideoSettingsPresenter {
        return mainActivityHolder.unitVideoSettingsPresenter()
    }

    companion object {
        private const val KEY_UNIT = "key_unit"
        private const val KEY_TITLE_TIME = "KEY_TITLE_TIME"
        private const val KEY_FILES = "KEY_FILES"
        private const val KEY_FILTERED_FILES = "KEY_FILTERED_FILES"
        private const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        private const val KEY_IS_IN_BACKGROUND = "KEY_IS_IN_BACKGROUND"
        private const val KEY_PLAYING_VIEWS = "KEY_PLAYING_VIEWS"
        /**
         * Tag used both to set and to look up the map controller in the child router.
         */
        private const val LIVE_STREAM_MAP_CONTROLLER = "LiveStreamMapController222"
    }
}
