/*
 * Screen that edits the camera settings of one unit. It shows them through
 * VideoSettingsListAdapter and opens CameraSelectionFragment to change which cameras are used. It
 * hands the result to the presenter when its view is destroyed. The adapter is built on the same
 * VideoSettings object as the field, so name and switch edits made in the list already show in the
 * field. Changes the adapter reports are also put back into args, so a controller rebuilt with the
 * Bundle constructor starts from the edited settings.
 */
package lannenia

import app.usecase2.PostAnalyticsEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.presentation.MainActivity
import app.ui.binding.VideoSettingsBinding
import app.failure.Failure
import app.usecase.Either
import javax.inject.Inject
import app.navigation.ViewStateFragment
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import lannenia.VideoSettings.Companion.toPresentationList

class VideoSettingsFragment :
    ViewStateFragment<CameraSelectionView, CameraSettingsPresenter, VideoSettingsViewState>,
    CameraSelectionView,
    CameraSelectionFragment.CameraSelectionListener {

    //region Constructors
    /** for instancing fragment */
    constructor(unitId: Long, settings: VideoSettings) : super() {
        this.unitId = unitId
        videoSettings = settings
        // These keys must match the ones the Bundle constructor reads. That constructor throws if
        // the settings entry is missing.
        with(args) {
            putParcelable("videoSettingsModel", videoSettings)
            putLong("unitId", unitId)
        }
    }

    /** for re-instancing fragment from its arguments */
    constructor(args: Bundle) : this(
        args.getLong("unitId"),
        args.getParcelable("videoSettingsModel")!!
    )
    //endregion

    //region Properties
    private val unitId: Long
    private var videoSettings: VideoSettings
    private lateinit var binding: VideoSettingsBinding

    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEvent

    lateinit var videoSettingsListAdapter: VideoSettingsListAdapter

    //endregion

    //region Lifecycle

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // Injection runs first, so analyticsPostEvent is set before onCamerasChanged can use it.
        mainActivityHolder.inject(this)
        binding = VideoSettingsBinding.inflate(inflater, container, false)

        binding.toolbar.setNavigationOnClickListener(this@VideoSettingsFragment::onNavigationClick)

        videoSettingsListAdapter = VideoSettingsListAdapter(videoSettings,
            object : VideoSettingsListAdapter.OnVideoSettingChangedListener {
                override fun onVideoSettingChanged(settings: VideoSettings) {
                    updateSettings(settings)
                    args.putParcelable("videoSettingsModel", settings)
                }
            })
        binding.camerasRecyclerView.apply {
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
            // Change animations are switched off and then the animator is removed entirely.
            // Rebinding a row to open or close its editor therefore happens without animation.
            itemAnimator = null
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = videoSettingsListAdapter

            // The adapter uses only view type 0, so this keeps every scrapped row for reuse
            // instead of dropping the extras.
            recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboardIfShown()
                }
            })
        }

        binding.setOfCameras.setOnClickListener(this@VideoSettingsFragment::onSaveClick)

        binding.root.setPadding(
            0, 0, 0, MainActivity.bottomInset
        )

        return binding.root
    }

    override fun onViewAttached(view: View) {
        super.onViewAttached(view)
        // Closes any open name editor: the row that was selected, if there was one, is rebound in
        // its closed state.
        videoSettingsListAdapter.setSelectedPosition(RecyclerView.NO_POSITION)
    }

    override fun onDestroyView(view: View) {
        // Settings are sent only here, so edits reach the presenter only when the view goes away.
        // The non-null assertion throws if activity is null at this point.
        presenter.showCameras(unitId, videoSettings.toPresentationList(activity!!))
        super.onDestroyView(view)
    }

    private fun onNavigationClick(view: View) {
        activity?.onBackPressed()
    }

    private fun onSaveClick(view: View) {
        // Opens the camera picker. Its result arrives in onCamerasChanged because this fragment is
        // passed to it as the listener.
        router.pushController(
            RouterTransaction
                .with(CameraSelectionFragment(videoSettings, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun updateSettings(settings: VideoSettings) {
        videoSettings = settings
    }

    override fun onCamerasChanged(cameras: VideoSettings) {
        // List equality compares the cameras element by element, so the analytics event is posted
        // only when the picker returned a different list.
        if (videoSettings.cameras != cameras.cameras) {
            analyticsPostEvent
                .withEvent(AnalyticsEvent("select_cameras"))
                .execute { ignoreResult(it) }
        }
        // The list is replaced on the shared VideoSettings object, and then the adapter redraws
        // every row.
        videoSettings.cameras = cameras.cameras
        videoSettingsListAdapter.updateSettings(cameras)
    }

    private fun ignoreResult(it: Either<Failure, Unit>) {
        // do nothing
    }
    //endregion

    //region CameraSelectionView
    override fun onLoadingChanged(loading: Boolean) {
        // do nothing
    }

    override fun refresh() {
        // do nothing
    }

    override fun showEmptyState() {
        // do nothing
    }
    //endregion

    //region LoadingView
    override fun setLoadingVisible(show: Boolean) {
        // do nothing
    }

    override fun showEmpty() {
        // The qualified super picks the default from CameraSelectionView among the inherited
        // implementations.
        super<CameraSelectionView>.showEmpty()
    }

    override fun setErrorVisible(show: Boolean) {
        super<CameraSelectionView>.setErrorVisible(show)
    }
    //endregion

    //region ViewStateFragment
    override fun createPresenter(): CameraSettingsPresenter {
        // The presenter comes from the activity holder. Its showCameras is what onDestroyView
        // calls with the flattened settings.
        return mainActivityHolder.cameraSettingsPresenter()
    }

    override fun createViewState(): VideoSettingsViewState {
        return VideoSettingsViewState()
    }
    //endregion

    companion object
}
