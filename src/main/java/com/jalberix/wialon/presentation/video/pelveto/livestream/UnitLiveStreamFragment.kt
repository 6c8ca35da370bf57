/*
 * Shows a unit's camera streams in a two-column grid, with an optional map in a child router above
 * it. The presenter sends settings to showSettings, which fills the grid and opens or hides the
 * map. Tapping a camera hides the grid and asks the presenter to start that stream. An UpdateEvent
 * of false records which streams were playing and stops them all. An UpdateEvent of true reloads
 * the settings and restarts the recorded streams. That record, playingViews, is saved as JSON with
 * the view state.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import app.navigation.BaseMvpView
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.ViewStateFragment
import app.map.MapController
import app.map.FinishedListener
import app.ui.binding.LiveStreamBinding
import app.list.hide
import app.list.show
import app.map.entities.UnitMarker
import app.model.UnitModel

class UnitLiveStreamFragment(unitId: Long, name: String?, model: UnitModel?) :
        ViewStateFragment<LiveStreamView, LiveStreamPresenter, LivestreamState>(), LiveStreamView,
        FinishedListener, LiveStreamFragment.PlaybackListener {

    /**
     * Reads the same keys that init writes, so a rebuild from saved args gets the same unit id,
     * name and model.
     */
    constructor(args: Bundle) :
            this(args.getLong(KEY_UNIT_ID), args.getString(KEY_UNIT_NAME), args.getParcelable(KEY_UNIT))

    companion object {
        // Matches Android's View.GONE value.
        private const val GONE = 8
        private const val KEY_UNIT_ID = "UnitId"
        private const val KEY_UNIT_NAME = "UnitName"
        private const val KEY_UNIT = "key_unit"
        private const val KEY_PLAYING_VIEWS = "KEY_PLAYING_VIEWS"
    }

    /**
     * Sent by the full-screen stream when it closes: the tab is shown again and resumes the
     * streams it recorded.
     */
    data class UpdateEvent(val isActive: Boolean) : ControllerEvent

    override val listener: EventListener = object : EventListener {
        override fun onEvent(event: ControllerEvent) {
            if (event is UpdateEvent) setLoadingVisible(event.isActive)
        }
    }

    private var unitModel: UnitModel? = null
    private var mapController: MapController? = null
    private var savedMapObject: UnitMarker? = null
    /**
     * Each pair is (adapter position, channel id): the position finds the view holder again and
     * the id is passed to startStreamFor.
     */
    private var playingViews = mutableListOf<Pair<Int, Int>>()
    private var streamsAdapter: StreamCameraAdapter? = null
    private lateinit var binding: LiveStreamBinding
    /**
     * Only the first onFinished centers the map on savedMapObject; later calls skip that step.
     */
    private var hasStarted: Boolean = false

    init {
        args.putLong(KEY_UNIT_ID, unitId)
        args.putString(KEY_UNIT_NAME, name)
        args.putParcelable(KEY_UNIT, model)

        this.unitModel = model
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = LiveStreamBinding.inflate(inflater, container, false)
        setUpStreamsList()
        return binding.root
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        if (playingViews.isNotEmpty()) {
            // Nothing is written when the list is empty, so a restore keeps whatever list the new
            // instance starts with.
            outState.putString(KEY_PLAYING_VIEWS, Gson().toJson(playingViews))
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        val playingViewsJson = savedViewState.getString(KEY_PLAYING_VIEWS)
        if (playingViewsJson?.isNotEmpty() == true)
            playingViews = Gson().fromJson(playingViewsJson, object : TypeToken<List<Pair<Int, Int>>>() {}.type)
    }

    override fun setLoadingVisible(value: Boolean) {
        if (view == null) return
        if (value) {
            // The map child's loading state is switched on before settings reload and the recorded
            // streams resume.
            setChildViewVisible(value)
            presenter.loadSettings(args.getLong(KEY_UNIT_ID))
            resumeStreams()
        } else {
            presenter.refresh()
            collectPlayingViews()
        }
    }

    override fun onViewStateInstanceRestored(value: Boolean) {
        unitModel?.let { presenter.showMessage(it) }
    }

    override fun onNewViewStateInstance() {
        unitModel?.let { presenter.showMessage(it) }
    }

    override fun onFinished() {
        mapController?.apply {
            setMapDragEnabled(false)
            setButtonsVisible(false)
            if (!hasStarted) savedMapObject?.let { centerOnUnitMarker(it, true) }
            setMapPadding(0, 0, 0, 0)
            setAddressVisible(true)
        }
        hasStarted = true
        // Throws if the fragment was built without a unit model.
        showMessage(unitModel!!)
    }

    override fun showMessage(unitModel: UnitModel) {
        // Without a position no marker is made. Otherwise the position is copied into the
        // fragment's own model, which becomes a selected marker, is added and is centered on.
        if (unitModel.position == null) return
        this.unitModel?.let {
            it.position = unitModel.position
            mapController?.createUnitMarker(it, true)?.apply {
                isSelected = true
                mapController?.addUnitMarker(this)
                mapController?.centerOnUnitMarker(this, true)
            }
        }
    }

    /**
     * A stream that was stopped is dropped from playingViews, so resumeStreams won't start it
     * again; one still playing adds nothing.
     */
    override fun onPlaybackChanged(isStopped: Boolean, chId: Int) {
        if (isStopped) {
            val index = playingViews.indexOfFirst { it.second == chId }
            // Only the first entry with that channel id is removed.
            if (index != -1) playingViews.removeAt(index)
        }
    }

    override fun showSettings(settings: UnitStreamsSettings) {
        // The map opens 300 ms later when enabled; otherwise its container is hidden. The grid
        // lists only cameras that are both enabled and visible.
        if (settings.isMainMapVisible) Handler(Looper.getMainLooper()).postDelayed({ openMainMap() }, 300)
        else hideMapContainer()
        streamsAdapter?.submitList(settings.camerasList.filter { it.isEnabled && it.isVisible })
    }

    override fun handleBack(): Boolean {
        stopAllStreams()
        binding.streamsRecycler.hide()
        return super.handleBack()
    }


    private fun setUpStreamsList() {
        // Needs a non-null unitModel when the view is created. A tap hides the grid and hands this
        // fragment to the presenter as the playback listener.
        streamsAdapter = StreamCameraAdapter({ msg -> showMessage(msg) }, unitModel!!) { streamLink, unitId, cameraId, cameraName ->
            binding.streamsRecycler.visibility = GONE
            presenter.startStream(streamLink, unitId, cameraId, cameraName, this)
        }

        with(binding.streamsRecycler) {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = streamsAdapter
            itemAnimator = null
            isFocusableInTouchMode = false
            isFocusable = false
        }

        streamsAdapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                // Every insertion, such as a fresh submitList, scrolls back to the first camera.
                binding.streamsRecycler.scrollToPosition(0)
            }
        })
    }

    // Remembers which streams were playing so they can be resumed later, then stops them all.
    private fun collectPlayingViews() {
        if (view == null) return
        playingViews.clear()
        // The range includes itemCount: with 3 items positions 0 to 3 are checked. A position with
        // no bound holder gives null and is skipped, so only laid-out cells count.
        for (i in 0..binding.streamsRecycler.adapter!!.itemCount) {
            val holder = binding.streamsRecycler.findViewHolderForAdapterPosition(i) as? StreamCameraAdapter.CameraViewHolder
            val streamView = holder?.itemBinding?.streamView
            val chId = streamView?.chId
            // Only active streams are recorded, but every holder that was found is stopped.
            if (streamView?.isStreamActive() == true) playingViews.add(Pair(i, chId!!))
            streamView?.stopPlayback()
        }
        binding.streamsRecycler.hide()
    }

    private fun resumeStreams() {
        if (view == null) return
        Handler(Looper.getMainLooper())
                .postDelayed({
                    playingViews.forEach { pair ->
                        if (viewState != null) {
                            val holder = binding.streamsRecycler.findViewHolderForAdapterPosition(pair.first) as? StreamCameraAdapter.CameraViewHolder
                            val streamView = holder?.itemBinding?.streamView
                            streamView?.startStreamFor(unitModel!!.id, pair.second) { msg -> showMessage(msg) }
                        }
                    }
                }, 100)
        binding.streamsRecycler.show()
    }

    private fun openMainMap() {
        if (view == null) return
        binding.mapContainer.show()
        binding.mapContainer.setOnClickListener {
            mapController?.setLoadingVisible(true)
        }
        // With setPopsLastView(false), Conductor keeps the root map controller when back is
        // pressed.
        val childRouter = getChildRouter(binding.mapContainer).setPopsLastView(false)
        // The tag lets attachMapController find this controller again.
        childRouter.setRoot(RouterTransaction.with(MapController(false)).tag("LiveStreamMapController"))
        attachMapController(childRouter)
    }

    private fun setChildViewVisible(value: Boolean) {
        val router = getChildRouter(binding.mapContainer)
        // Only the top controller of the child stack gets the loading flag, and only when it is a
        // BaseMvpView.
        if (router.backstack.isNotEmpty()) {
            val shortInfoController = router.backstack.last().controller
            if (shortInfoController is BaseMvpView) shortInfoController.setLoadingVisible(value)
        }
    }

    private fun hideMapContainer() = view?.run { binding.mapContainer.hide() }

    private fun attachMapController(router: Router) {
        // This fragment becomes the map-ready listener, so onFinished runs once the map is ready.
        // A missing or different controller under the tag makes the cast throw.
        mapController = (router.getControllerWithTag("LiveStreamMapController") as MapController).apply {
            setMapReadyListener(this@UnitLiveStreamFragment)
            setMapViewListener(null)
            if (!isMapInitialized()) setLoadingVisible(true)
        }
    }

    override fun createViewState(): LivestreamState = LivestreamState()

    override fun createPresenter(): LiveStreamPresenter = mainActivityHolder.unitLiveStreamPresenter()

    fun stopAllStreams() {
        if (view == null) return
        // Clearing first means a later resumeStreams restarts nothing.
        playingViews.clear()
        // The bound again includes itemCount, and a missing adapter is treated as zero items.
        for (i in 0..(binding.streamsRecycler.adapter?.itemCount ?: 0)) {
            val holder = binding.streamsRecycler.findViewHolderForAdapterPosition(i) as? StreamCameraAdapter.CameraViewHolder
            holder?.itemBinding?.streamView?.stopPlayback()
        }
    }
}
