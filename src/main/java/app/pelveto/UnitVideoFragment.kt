/*
 * Shows one unit's video on a paged screen whose tabs (live stream, playback and files) are picked
 * from the unit's flags, each page in its own child router. The fragment reads the unit id, name
 * and model from its arguments, builds the pager adapter once, and on each page change sets which
 * toolbar buttons show and tells the unit card which tab is shown. It also stops the live streams
 * when leaving the live tab and has the playback page reload when leaving that one. The adapter
 * keeps the page controllers it configures, by position, so the fragment can reach the live,
 * playback and files pages and pass show and hide on to them.
 */
package app.pelveto

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.list.setViewsVisible
import app.model.UnitModel
import app.navigation.LoadingView
import app.evrizo.CamerasAndMapVisibilityAction
import app.evrizo.UnitVideoTab
import app.navigation.ControllerEvent
import app.navigation.EventListener
import com.jalberix.wialon.presentation.MainActivity
import evrizo.OpenFilesScreen
import app.navigation.ViewStateFragment
import app.playback.VideoTimelineFragment
import app.ui.binding.ControllerUnitVideoBinding
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.video.pelveto.files.FilesFragment
import com.jalberix.wialon.presentation.video.pelveto.livestream.LiveStreamSettingsDialog
import com.jalberix.wialon.presentation.video.pelveto.livestream.UnitLiveStreamFragment
import com.jalberix.wialon_local_1504.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class UnitVideoFragment(args: Bundle): ViewStateFragment<UnitVideoView, UnitVideoPresenter, VideoSettingsState>() , UnitVideoView,
    LiveStreamSettingsDialog.StreamSettingsListener, app.unitdetails.UnitDetailsLifecycle, app.navigation.BaseMvpView {
    /**
     * Created only in the first setupPager call and reused when the view is rebuilt, so its
     * tabTypes and controllers outlive a single view.
     */
    private var pagerAdapter: VideoPagerAdapter? = null
    /**
     * Set in onCreateView; both the event listener and the page listener use it, so they assume a
     * view has been created.
     */
    private lateinit var binding: ControllerUnitVideoBinding

    init {
        // Copies the given bundle into the controller's own args; the property initializers below
        // read the constructor parameter, which shadows the property.
        this.args.putAll(args)
    }

    private val unitId = args.getLong(Keys.UNIT_ID)
    private val unitName = args.getString(Keys.UNIT_NAME)
    /**
     * API 33 added the typed getParcelable, and older versions use the deprecated untyped call;
     * either gives null when no unit was put in.
     */
    private val unit = if (Build.VERSION.SDK_INT >= 33)
        args.getParcelable(Keys.UNIT, UnitModel::class.java)
    else
        @Suppress("DEPRECATION")
        args.getParcelable<UnitModel>(Keys.UNIT)

    /**
     * Keys shared by newInstance, which writes the bundle, and the initializers above, which read
     * it.
     */
    private object Keys {
        const val UNIT_ID = "UnitId"
        const val UNIT_NAME = "UnitName"
        const val UNIT = "unit"
    }

    /** The unit card's button acts on the tab shown: the live stream's cameras and map, or the files to delete. */
    override val listener: EventListener = object : EventListener {
        override fun onEvent(event: ControllerEvent) {
            when (event) {
                // Goes through the button's click listener, so the card's action does exactly what
                // a tap does, including the null unit check.
                CamerasAndMapVisibilityAction -> binding.videoCamButton.performClick()
                OpenFilesScreen -> binding.deleteFilesButton.performClick()
            }
        }
    }

    /** Tells the unit card which tab shows (its button follows it). */
    private fun showTabInCard(position: Int) {
        // Maps the position to its tab constant and uses that constant as an index into
        // VideoTabType.entries, so the enum's order must match 0 live, 1 playback, 2 files; a unit
        // with only playback and files gives position 0, then TAB_PLAYBACK, then entries[1].
        // Nothing happens if the activity is not MainActivity or the position has no tab.
        pagerAdapter?.tabTypes?.get(position)?.let { (activity as? MainActivity)?.unitVideoViewModel?.selectTab(UnitVideoTab.VideoTabType.entries[it]) }
    }

    private fun setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = VideoPagerAdapter(this, unit, unitId, unitName).apply {
                // No page state is kept for detached pages; since destroyItem does nothing, pages
                // are not torn down through the adapter anyway.
                setMaxPagesToStateSave(0)
            }
        }

        binding.viewPager.adapter = pagerAdapter
        // A new listener is added on each view creation, attached to the new ViewPager from the
        // fresh binding.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                val tabType = pagerAdapter?.tabTypes?.get(position)
                showTabInCard(position)
                // Show/hide action buttons based on the selected tab
                binding.deleteFilesButton.visibility = when {
                    // Delete shows only on the files tab and only with full video management
                    // access; a null unit counts as no access.
                    tabType == VideoPagerAdapter.TAB_FILES && unit?.hasFullVideoManagementAccess == true -> View.VISIBLE
                    else -> View.GONE
                }
                // The camera button follows only the tab, whatever the access.
                binding.videoCamButton.visibility = when (tabType) {
                    VideoPagerAdapter.TAB_LIVE_STREAM -> View.VISIBLE
                    else -> View.GONE
                }
                binding.videoSettingsButton.visibility = when {
                    tabType == VideoPagerAdapter.TAB_LIVE_STREAM && unit?.hasFullVideoManagementAccess == true -> View.VISIBLE
                    else -> View.GONE
                }

                // Stop streams when switching away from live stream
                val liveTabIndex = pagerAdapter?.tabTypes?.entries?.find { it.value == VideoPagerAdapter.TAB_LIVE_STREAM }?.key
                // Reverse lookup from tab constant to position; each constant is added at most
                // once in the adapter's init, so the match is unique. Null when the unit lacks
                // that tab.
                val playbackTabIndex = pagerAdapter?.tabTypes?.entries?.find { it.value == VideoPagerAdapter.TAB_PLAYBACK }?.key

                if (liveTabIndex != null && position != liveTabIndex) {
                    // The live controller is recorded only after configureRouter has run for its
                    // position, so before then the lookup is null and nothing is stopped.
                    val liveStreamFragment = pagerAdapter?.controllers?.get(liveTabIndex) as? UnitLiveStreamFragment
                    if (liveStreamFragment != null) {
                        liveStreamFragment.stopAllStreams()
                    }
                }

                // Runs on every page change while a playback tab exists, including a change onto
                // it; the reload runs only when the new page is not playback.
                if (playbackTabIndex != null) {
                    // Notify the playback tab when switching away from it
                    if (position != playbackTabIndex) {
                        (pagerAdapter?.controllers?.get(playbackTabIndex) as? VideoTimelineFragment)?.reloadVideo()
                    }
                    // Any exception from the presenter is caught and dropped, so the rest of the
                    // page change still completes.
                    try {
                        presenter.onTabSelected()
                    } catch (e: Exception) {
                    }
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Tab titles come from the adapter's getPageTitle, so this runs after the adapter is set.
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * Callback from LiveStreamSettingsDialog, which showStreamSettings creates with this fragment
     * as its listener.
     */
    override fun onSettingsConfirmed(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        presenter.updateStreamSettings(unitId, unitStreamsSettings)
    }

    /**
     * Passes show or hide on to each configured page that is a LoadingView; nothing is passed
     * while no activity is attached.
     */
    override fun setLoadingVisible(visible: Boolean) {
        if (activity != null) {
            if (visible) {
                pagerAdapter?.notifyShown()
            } else {
                pagerAdapter?.notifyHidden()
            }
        }
    }

    /** As the unit card's tab, the card tells it when it shows or hides, as the main router's hosts do with setLoadingVisible. */
    override fun onLoadingVisibleUpdate(visible: Boolean) = setLoadingVisible(visible)

    /**
     * Called by the view-state base when no saved state is restored; with a null unit the
     * presenter loads nothing.
     */
    override fun onNewViewStateInstance() {
        unit?.let { presenter.loadUnit(it) }
    }

    override fun showEmpty() {
        super<UnitVideoView>.showEmpty()
    }

    override fun showStreamSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        // The dialog gets this fragment's own unitId, not the parameter, and is pushed over this
        // screen in the same router with fades.
        router.pushController(
            RouterTransaction
                .with(LiveStreamSettingsDialog(this.unitId, unitStreamsSettings, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    override fun createViewState(): VideoSettingsState {return VideoSettingsState()}

    override fun createPresenter(): UnitVideoPresenter {
        // The presenter comes from mainActivityHolder rather than being built here.
        return mainActivityHolder.unitVideoPresenter()
    }

    override fun hideLoading(hide: Boolean) {
        super<UnitVideoView>.hideLoading(hide)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = ControllerUnitVideoBinding.inflate(
            inflater,
            container,
            false
        )

        // Must run after the binding exists and before showTabInCard reads the current item.
        setupPager()

        binding.apply {

            toolbar.title = unitName

            toolbar.setNavigationOnClickListener {
                router.popCurrentController()
            }

            videoCamButton.apply {
                setOnClickListener {
                    unit?.let {
                        presenter.openLiveStream(it)
                    }
                }
            }

            // Sets the first settings-button visibility by access; the block below and the page
            // listener then narrow it by tab.
            setViewsVisible(unit?.hasFullVideoManagementAccess == true, videoSettingsButton)
            videoSettingsButton.apply {
                setOnClickListener {
                    unit?.let {
                        presenter.openVideoSettings(it)
                    }
                }
            }

            deleteFilesButton.apply {
                setOnClickListener {
                    // Finds the files page's position the same way the page listener does; if the
                    // unit has no files tab, the tap does nothing.
                    val filesTabIndex = pagerAdapter?.tabTypes?.entries?.find {
                        it.value == VideoPagerAdapter.TAB_FILES
                    }?.key
                    if (filesTabIndex != null) {
                        (pagerAdapter?.controllers?.get(filesTabIndex) as? FilesFragment)?.requestSelectedFiles()
                    }
                }
            }
        }

        // onPageSelected does not fire for the starting page, so the card is told about it here.
        showTabInCard(binding.viewPager.currentItem)
        // Adjust tab buttons visibility if first tab is not Live Stream
        when {
            // Applies the button rules for page 0: if it is not live, the camera and settings
            // buttons are hidden, and delete is shown when page 0 is files with full access. With
            // no tabs, the lookup is null, which also counts as not live.
            pagerAdapter?.tabTypes?.get(0) != VideoPagerAdapter.TAB_LIVE_STREAM -> {
                binding.videoCamButton.visibility = View.GONE
                binding.videoSettingsButton.visibility = View.GONE

                if (pagerAdapter?.tabTypes?.get(0) == VideoPagerAdapter.TAB_FILES &&
                    unit?.hasFullVideoManagementAccess == true) {
                    binding.deleteFilesButton.visibility = View.VISIBLE
                }
            }
        }

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                // The navigation bar height becomes the bottom margin and the status bar height
                // the top margin (none as the unit card's page: the card's pager gives no margins).
                bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                topMargin = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            }
            // Consuming the insets keeps child views from applying them again.
            WindowInsetsCompat.CONSUMED
        }

        return binding.root
    }

    companion object {
        /**
         * Writes the three keys the fragment reads; a null unit gives a pager with no tabs, and
         * its buttons are hidden by the check on page 0.
         */
        fun newInstance(unitId: Long, unitName: String?, unit: UnitModel?) =
            UnitVideoFragment(Bundle().apply {
                putLong(Keys.UNIT_ID, unitId)
                putString(Keys.UNIT_NAME, unitName)
                putParcelable(Keys.UNIT, unit)
            })
    }

    /**
     * Hosts each page in its own child router; tabTypes maps position to tab constant and is fixed
     * at construction, while controllers fills as pages are configured.
     */
    class VideoPagerAdapter(
        private val controller: Controller,
        private val unit: UnitModel?,
        private val unitId: Long,
        private val unitName: String?
    ) : RouterPagerAdapter(controller) {
        companion object {
            const val TAB_LIVE_STREAM = 0
            const val TAB_PLAYBACK = 1
            const val TAB_FILES = 2
        }

        /**
         * Filled by configureRouter and never cleared, since destroyItem does nothing.
         */
        val controllers: MutableMap<Int, Controller> = mutableMapOf()
        val tabTypes: MutableMap<Int, Int> = mutableMapOf()

        init {
            // Build the list of available tabs based on unit permissions
            var tabIndex = 0
            // Positions are handed out in the fixed order live, playback, files, skipping missing
            // ones; a unit with live and files only gets 0 for live and 1 for files.
            if (unit?.hasVideoLivestreams == true) {
                tabTypes[tabIndex++] = TAB_LIVE_STREAM
            }
            if (unit?.hasVideoPlayback == true) {
                tabTypes[tabIndex++] = TAB_PLAYBACK
            }
            if (unit?.hasVideoFiles == true) {
                tabTypes[tabIndex++] = TAB_FILES
            }

            // Only logged; no tabs are added
            if (tabTypes.isEmpty()) {
                Log.d("PagerAdapter", "No video tabs available for unit: $unitId")
            }
        }

        /**
         * Zero when the unit has no video flags, leaving an empty pager.
         */
        override fun getCount(): Int = tabTypes.size

        override fun getPageTitle(position: Int): CharSequence {
            // A position outside tabTypes throws rather than giving a blank title.
            val tabType = tabTypes[position] ?: throw IllegalStateException("No such tab")
            return when (tabType) {
                // Assumes the hosting controller is attached to an activity when titles are asked
                // for.
                TAB_LIVE_STREAM -> controller.activity!!.getString(R.string.live_stream)
                TAB_PLAYBACK -> controller.activity!!.getString(R.string.playback)
                TAB_FILES -> controller.activity!!.getString(R.string.files)
                else -> throw IllegalStateException("No such tab")
            }.toString()
        }

        override fun configureRouter(router: Router, position: Int) {
            val tabType = tabTypes[position] ?: throw IllegalStateException("No such tab")
            // The tag lets a router that already has a root find its page controller again.
            val tag = when (tabType) {
                TAB_LIVE_STREAM -> "LiveStreamController"
                TAB_PLAYBACK -> "PlaybackController"
                TAB_FILES -> "FilesController"
                else -> throw IllegalStateException("Unknown tab")
            }

            // A new child router gets a fresh page controller; a router that already has a root
            // must hold one under the same tag, or this throws.
            val controller = if (!router.hasRootController()) {
                when (tabType) {
                    TAB_LIVE_STREAM -> UnitLiveStreamFragment(unitId, unitName, unit)
                    TAB_PLAYBACK -> VideoTimelineFragment(unit)
                    TAB_FILES -> FilesFragment(unit)
                    else -> throw IllegalStateException("Unknown tab")
                }
            } else {
                router.getControllerWithTag(tag) ?: run {
                    throw IllegalStateException("Missing controller with tag: $tag")
                }
            }

            // Recorded in both branches, so the fragment reaches the current controller for this
            // position.
            controllers[position] = controller

            // Runs in both branches, so a router with an existing root gets its found controller
            // set as root again.
            router.setRoot(
                RouterTransaction
                    .with(controller)
                    .tag(tag)
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false))
            )
            // Conductor re-attaches the router's controllers to the page container if they are not
            // attached.
            router.rebindIfNeeded()
        }

        /**
         * Nothing is released when a page leaves the pager, so its router stays as it is and its
         * controller stays in controllers.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Intentionally empty: pages are not destroyed here
        }

        /**
         * Only pages already configured are told; a page created later gets no earlier show call.
         */
        fun notifyShown() {
            controllers.forEach { (_, controller) ->
                if (controller is LoadingView) {
                    controller.setLoadingVisible(true)
                }
            }
        }

        fun notifyHidden() {
            controllers.forEach { (_, controller) ->
                if (controller is LoadingView) {
                    controller.setLoadingVisible(false)
                }
            }
        }
    }
}
