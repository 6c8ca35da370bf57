/*
 * Drives the video units screen. It loads units through the batch processor, sorts them and sends
 * them to an attached view, and posts analytics along the way. loadUnits is the single load path,
 * reached from the fragment and from the session-restored and connectivity-restored hooks set in
 * subscribeToEvents. Results arrive in a callback as Either: failures only hide progress, while
 * successes first record a unit-count property and then deliver the list. Selecting a unit opens
 * its video screen while a separate monitoring lookup posts whether that unit is monitored.
 */
package app.welmerix

import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.list.bucketLabel
import app.list.rangeLabel
import app.mapping.toSortedUnitList
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import app.usecase2.SetAnalyticsProperty
import app.usecase2.UnitListUseCase
import app.video.UnitsBatchProcessor
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit

class VideoUnitsPresenter(
  private val searchVideoUnits: UnitsBatchProcessor,
  private val getMonitoringUnits: UnitListUseCase,
  subscriber: EventSubscriber,
  private val appNavigator: Navigator,
  private val analyticsTrackScreen: ScreenViewTask,
  private val analyticsPostEvent: PostAnalyticsEvent,
  private val analyticsPostUserEvent: SetAnalyticsProperty
): EventRegistry<VideoUnitsView>(subscriber), VideoUnitsContract {

  override fun onDismiss() {
    analyticsTrackScreen
      .setScreenName("path_video")
      .execute { _ -> }
  }

  override fun subscribeToEvents() {
    // Both reload hooks call loadUnits(true), so the view shows progress while reloading.
    onSessionRestored = ::reloadUnits
    subscribeOnce(EventType.CONNECTIVITY_RESTORED, ::reloadOnConnectivityRestored)
  }

  override fun loadUnits(withProgress: Boolean) {
    if (withProgress) {
      ifViewAttached { showLoading(it) }
    }

    // The result arrives later through the callback, and each handler reaches the view only
    // through ifViewAttached, so a detached view receives nothing.
    searchVideoUnits.execute(::handleSearchResult)
  }

  private fun handleSearchResult(result: Either<Failure, List<AppUnit>>) {
    result.fold(::handleSearchError, ::publishUnits)
  }

  private fun publishUnits(units: List<AppUnit>) {
    // The count property is posted even when no view is attached.
    postUnitsCount(units.size)

    ifViewAttached { deliverUnits(it, units) }
  }

  private fun deliverUnits(
    view: VideoUnitsView,
    units: List<AppUnit>
  ) {
    view.showUnits(units.toSortedUnitList())
    // Progress is hidden only after showUnits, so the list is in place first.
    view.showProgress(false)
  }

  /**
   * The failure is dropped, and the view keeps whatever list it already shows.
   */
  private fun handleSearchError(failure: Failure) {
    ifViewAttached { hideProgress(it) }
  }

  override fun trackSearchResults(size: Int) {
    analyticsPostEvent
      .withEvent(
        AnalyticsEvent(
          "search",
          "units",
          bucketLabel(size),
        )
      )
      .execute { _ -> }
  }

  override fun onUnitSelected(unitModel: UnitModel) {
    // Navigation below does not wait for this lookup; its result only feeds analytics, and its
    // errors are ignored.
    getMonitoringUnits.execute {
      loadMonitoringState(unitModel, it)
    }

    appNavigator.openUnitVideo(
      unitModel.id,
      unitModel.name,
      false,
      unitModel
    )
  }

  private fun reloadUnits() = loadUnits(true)

  private fun reloadOnConnectivityRestored() = loadUnits(true)

  private fun hideProgress(view: VideoUnitsView) {
    view.showProgress(false)
  }

  private fun showLoading(view: VideoUnitsView) {
    view.showProgress(true)
  }

  private fun loadMonitoringState(
    unitModel: UnitModel,
    result: Either<Failure, List<AppUnit>>
  ) {
    result.fold(::ignoreError, { trackSelectionResult(unitModel, it) })
  }

  private fun ignoreError(failure: Failure) {}

  private fun trackSelectionResult(
    unitModel: UnitModel,
    result: List<AppUnit>
  ) {
    // E.g. monitoring ids 5 and 9 with unit id 9 give the event value "true".
    val monitoringUnitIds = result.map { it.id }
    val unitId = unitModel.id

    val isInMonitoring = monitoringUnitIds.contains(unitId)

    analyticsPostEvent
      .withEvent(
        AnalyticsEvent(
          "select_video_unit",
          "is_in_monitoring",
          isInMonitoring.toString(),
        )
      )
      .execute { _ -> }
  }

  /**
   * Sends the count through rangeLabel rather than as the raw number.
   */
  private fun postUnitsCount(size: Int) {
    analyticsPostUserEvent
      .withProperty(
        "video_units_count",
        rangeLabel(size),
      )
      .execute { _ -> }
  }
}
