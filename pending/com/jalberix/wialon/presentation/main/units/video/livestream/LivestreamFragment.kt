/*
 * Shows a unit's cameras in a two-column grid and pauses, remembers and resumes the streams
 * playing in its items. The presenter delivers camera settings through onStreamsSettings, and they
 * fill the adapter. setLoadingVisible(true) starts presenter streaming and restarts remembered
 * items. setLoadingVisible(false) stops presenter streaming, then records and stops the playing
 * items. playingViews holds (adapter position, channel id) pairs shared by those steps, by
 * onPlaybackChanged and by the saved view state. onCreateView must assign binding before any other
 * method touches it.
 */
package com.jalberix.wialon.presentation.main.units.video.livestream

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamFragment
import com.jalberix.wialon.presentation.video.pelveto.livestream.StreamCameraAdapter
import app.ui.binding.ControllerLiveStreamBinding
import extensions.hide
import extensions.show
import app.model.UnitModel
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.LoadingView
import app.navigation.ViewStateFragment
import app.evrizo.HandleBackAction

class LivestreamFragment :
    ViewStateFragment<LivestreamView, LivestreamPresenter, LiveStreamViewState>,
    LivestreamView,
    LiveStreamFragment.PlaybackListener {

    /**
     * When null, setupRecyclerView creates no adapter, and startStreamsPlayback, onLoadingChanged
     * and onRetry do nothing.
     */
    private var unit: UnitModel? = null

    private lateinit var binding: ControllerLiveStreamBinding
    private var adapter: StreamCameraAdapter? = null

    /**
     * Pairs of (adapter position, channel id) for items that were streaming when collected; for
     * example, items 0 and 2 on channels 5 and 7 give [(0,5),(2,7)].
     */
    private var playingViews: MutableList<Pair<Int, Int>> = mutableListOf()

    constructor(unitId: Long, unit: UnitModel?) : super() {
        this.unit = unit

        // Both values go into the arguments bundle under the keys that the Bundle constructor and
        // setLoadingVisible read back, so those keys must stay in step.
        requireArguments().apply {
            putLong("key_unit_id", unitId)
            putParcelable("key_unit", this@LivestreamFragment.unit)
        }
    }

    constructor(args: Bundle) : this(
        args.getLong("key_unit_id"),
        args.getParcelable("key_unit")
    )

    /**
     * Returned by getListener; OnUpdate switches streaming on or off through setLoadingVisible,
     * and HandleBackAction only hides the grid.
     */
    private val controllerListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            when (controllerEvent) {
                is OnUpdate -> setLoadingVisible(controllerEvent.isActive)
                HandleBackAction -> binding.livestreams.hide()
            }
        }
    }

    /**
     * Both overrides delegate explicitly to LoadingView's default implementation.
     */
    override fun setErrorVisible(isActive: Boolean) = super<LoadingView>.setErrorVisible(isActive)

    override fun showEmpty() = super<LoadingView>.showEmpty()

    data class OnUpdate(val isActive: Boolean) : ControllerEvent

    private fun setupRecyclerView() {
        val unit = unit ?: return

        adapter = StreamCameraAdapter(
            ::notifyStreamError,
            unit,
            ::onStreamStarted
        )
        binding.livestreams.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = this@LivestreamFragment.adapter
            itemAnimator = null
            isFocusableInTouchMode = false
            isFocusable = false
        }
        adapter?.apply {
            // Every insertion, including a fresh list from onStreamsSettings, scrolls the grid
            // back to the first camera.
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

                override fun onItemRangeInserted(startPosition: Int, itemCount: Int) {
                    super.onItemRangeInserted(startPosition, itemCount)
                    binding.livestreams.scrollToPosition(0)
                }
            })
        }
    }

    private fun notifyStreamError(message: String) {
        showMessage(message)
    }

    /**
     * Adapter callback when an item opens a stream: it stops local playback, hides the grid and
     * hands the stream to the presenter with this fragment as listener.
     */
    private fun onStreamStarted(livestreamLink: String, unitId: Long, chId: Int, cameraName: String) {
        setLoadingVisible(isActive = false)
        binding.livestreams.visibility = View.GONE
        presenter.playStream(livestreamLink, unitId, chId, cameraName, this)
    }

    /**
     * Only view holders currently bound are found, so off-screen items are neither remembered nor
     * stopped.
     */
    private fun collectPlayingViews() {
        if (view == null) return

        val itemCount = binding.livestreams.adapter?.itemCount ?: 0
        playingViews.clear()
        for (i in 0..itemCount) {
            (binding.livestreams.findViewHolderForAdapterPosition(i) as? StreamCameraAdapter.CameraViewHolder)?.binding?.let { itemBinding ->
                val chId = itemBinding.streamView.chId
                // Only a streaming item with a known channel is remembered, but every found item
                // is stopped.
                if (itemBinding.streamView.isStreaming && chId != null) playingViews.add(Pair(i, chId))
                itemBinding.streamView.stopPlayback()
            }
        }
        binding.livestreams.hide()
    }

    /**
     * The grid is shown at once, and remembered items restart on their channels in a block posted
     * to the main looper 100 ms later.
     */
    private fun startStreamsPlayback() {
        if (view == null) return
        val unit = unit ?: return
        Handler(Looper.getMainLooper()).postDelayed({
            for (playing in playingViews) {
                // Entries are not cleared here; onPlaybackChanged removes each one when its
                // channel reports playing.
                if (activity == null) continue
                (binding.livestreams.findViewHolderForAdapterPosition(playing.first) as? StreamCameraAdapter.CameraViewHolder)?.binding?.let { itemBinding ->
                    itemBinding.streamView.startStreamFor(unit.id, playing.second, ::notifyPlaybackError)
                }
            }
        }, 100)
        binding.livestreams.show()
    }

    private fun notifyPlaybackError(message: String) {
        showMessage(message)
    }

    /**
     * Called from onViewCreated, so a new view starts with no remembered items and every bound
     * item stopped.
     */
    private fun stopPlayingStreams() {
        if (view == null) return

        playingViews.clear()
        val itemCount = binding.livestreams.adapter?.itemCount ?: 0
        for (i in 0..itemCount) {
            (binding.livestreams.findViewHolderForAdapterPosition(i) as? StreamCameraAdapter.CameraViewHolder)?.binding?.let { itemBinding ->
                itemBinding.streamView.stopPlayback()
            }
        }
    }

    /**
     * Drops only the first entry with that channel, and only when playing; a report of stopped
     * playback changes nothing.
     */
    override fun onPlaybackChanged(isPlaying: Boolean, chId: Int) {
        if (isPlaying) {
            val index = playingViews.indexOfFirst { it.second == chId }
            if (index >= 0) playingViews.removeAt(index)
        }
    }

    override fun onViewAttached(view: View) {
        super.onViewAttached(view)
        setLoadingVisible(true)
    }

    /**
     * Does nothing without a view; the unit id comes from the arguments, not from unit.
     */
    override fun setLoadingVisible(isActive: Boolean) {
        if (view == null) return

        if (isActive) {
            presenter.startStreaming(requireArguments().getLong("key_unit_id"))
            startStreamsPlayback()
        } else {
            presenter.stopStreaming()
            collectPlayingViews()
        }
    }

    override fun getListener(): EventListener {
        return controllerListener
    }

    override fun onLoadingChanged(active: Boolean) {
        unit?.let { presenter.loadUnit(it) }
    }

    override fun onRetry() {
        unit?.let { presenter.loadUnit(it) }
    }

    /**
     * Only cameras that are both enabled and visible are listed; nothing happens before
     * setupRecyclerView has made an adapter.
     */
    override fun onStreamsSettings(settings: UnitStreamsSettings) {
        adapter?.submitList(settings.camerasList.filter { it.isEnabled && it.isVisible })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = ControllerLiveStreamBinding.inflate(inflater, container, false)
        setupRecyclerView()
        return binding.root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        stopPlayingStreams()
    }

    override fun createPresenter(): LivestreamPresenter {
        return mainActivityHolder.provideLivestreamPresenter()
    }

    override fun createViewState(): LiveStreamViewState {
        return LiveStreamViewState()
    }

    /**
     * A missing or empty string keeps the current list; otherwise the JSON written by
     * onSaveViewState replaces it.
     */
    override fun onRestoreViewState(view: View, savedInstanceState: Bundle) {
        val playingViews = savedInstanceState.getString("key_playing_views")
        if (!playingViews.isNullOrEmpty()) {
            this.playingViews = Gson().fromJson(playingViews, PlayingViewsTypeToken().type)
        }
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        // An empty list writes nothing, so restoring leaves the existing list in place.
        if (playingViews.isNotEmpty()) outState.putString("key_playing_views", Gson().toJson(playingViews))
    }

    /**
     * Captures the generic List<Pair<Int, Int>> type that Gson needs to deserialize the saved
     * pairs.
     */
    private class PlayingViewsTypeToken : TypeToken<List<Pair<Int, Int>>>()

    companion object
}
