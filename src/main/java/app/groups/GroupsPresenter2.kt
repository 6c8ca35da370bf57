/*
 * Presenter for a list of groups, each holding units with their states, which it sorts by name and
 * hands to a GroupsView. A reload enters through loadGroupsItems, which resets session item flags
 * and then calls refreshUnits. On its first run refreshUnits enables polling and subscribes to
 * UNIT_UPDATE so that each update reloads the list; after that it loads directly. Each successful
 * load replaces the shared groups list and resultCount, which removeGroup and search analytics
 * then read. Menu callbacks post analytics events and then hand off to Navigator or ShareHelper.
 */
package app.groups

import app.event.EventSubscriber
import app.event.EventType
import app.gateway.AppSession
import app.list.bucketLabel
import app.list.rangeLabel
import app.mapping.GroupMapper
import app.mapping.sortEntriesByName
import app.mapping.sortUnitsByName
import app.model.GroupInfo
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.navigation.ShareHelper
import app.reports.interactor.ReportsOfflineChecker
import app.session.tasks.ActiveSessionCheckTask
import app.session.tasks.SessionCloseTask
import app.session.tasks.SessionResetTask
import app.session2.ItemSessionSyncUseCase
import app.session2.SessionFetchUseCase
import app.session4.LegacySessionCheck
import app.session4.LogoutTask
import app.styleable.Logger2
import app.usecase2.ItemStatesSaveTask
import app.usecase2.LoadUnitsUseCase
import app.usecase2.PollItemStates
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import unitcard.CameFrom

/**
 * The promo-related constructor parameters are used only through execute calls; their names do not
 * decide any logic in this class.
 */
class GroupsPresenter2(
    private val getGroupedUnitsWithState: LoadUnitsUseCase,
    private val updateSessionItems: ItemSessionSyncUseCase,
    private val subscriber: EventSubscriber,
    private val listenEvents: PollItemStates,
    private val appNavigator: Navigator,
    private var analyticsPostEvent: PostAnalyticsEvent,
    private val intentNavigator: ShareHelper,
    private val isReportExecuting: ReportsOfflineChecker,
    private val isHostingMonitoringMode: SessionFetchUseCase,
    private val updateMonitoringGroups: ItemStatesSaveTask,
    private val sessionRepository: AppSession,
    private val isPromoForIconsRequired: LegacySessionCheck,
    private val hidePromoForIcons: LogoutTask,
    private val isPromoForCustomizableUnitCardRequired: ActiveSessionCheckTask,
    private val hidePromoForCustomizableUnitCard: SessionResetTask,
    private val skipPromoForCustomizableUnitCard: SessionCloseTask
) : EventRegistry<GroupsView>(subscriber), GroupsPresenter {

    /**
     * Holds the group keys from the latest successful load; removeGroup removes entries from it
     * until the next load replaces it.
     */
    private var groups = mutableListOf<Group>()
    /**
     * An empty value means no UNIT_UPDATE subscription exists yet, so refreshUnits subscribes only
     * once per presenter.
     */
    private var unitUpdateJobId = ""

    /**
     * Set to true only when the session fetch returns exactly true, so a null result counts as
     * false; it is passed along when group states are saved.
     */
    private var hasPromo = false
    // Set when a reload is requested; consumed by the next groups delivery to the view
    private var refreshPending = false

    /**
     * Group count of the last successful load; onSearchQueryChanged posts nothing while it is
     * zero.
     */
    private var resultCount = 0


    /**
     * Receives every known group mapped to a visibility flag and saves those states together with
     * hasPromo after posting the swipe event.
     */
    private fun reportListSwipe(sorted: Map<Group, Boolean>) {
        analyticsPostEvent.withEvent(AnalyticsEvent("list_swipe")).execute { }
        updateMonitoringGroups.setStates(sorted, hasPromo).execute { }
    }


    /**
     * Each call launches a new collector on the inherited scope; a failed emission only stops the
     * refresh indicator, while a successful one replaces groups and resultCount before rendering.
     */
    private fun loadGroupedUnits() {
        scope.launch {
            getGroupedUnitsWithState.observeUnits().collect { result ->
                result.fold(
                    fnLeft = { ifViewAttached { view -> view.setRefreshing(false) } },
                    fnRight = { data ->
                        resultCount = data.keys.size
                        groups = data.keys.toMutableList()

                        updateGroups(data)
                    }
                )
            }
        }

    }


    /**
     * When the check reports true, the empty state is hidden; a failure or a false result leaves
     * the view unchanged.
     */
    private fun checkCustomizablePromo() {
        isPromoForCustomizableUnitCardRequired.execute { result ->
            result.fold(
                fnLeft = { },
                fnRight = { isActive ->
                    if (isActive) ifViewAttached { it.hideEmptyState() }
                }
            )
        }
    }

    /**
     * When the check reports true, the empty state is shown; a failure is ignored.
     */
    private fun checkPromoIcons() {
        isPromoForIconsRequired.execute { result ->
            result.fold(
                fnLeft = { },
                fnRight = { connected ->
                    if (connected) {
                        ifViewAttached { it.showEmptyState() }
                    }
                }
            )
        }
    }

    /**
     * The pending flag goes with the first delivery after a reload request and is then cleared, so
     * later UNIT_UPDATE deliveries arrive with false.
     */
    private fun pushGroups(groups: List<GroupInfo>, view: GroupsView) {
        view.onGroupsLoaded(groups, refreshPending)
        if (refreshPending) {
            refreshPending = false
        }
    }

    /**
     * Sorts units within each group and rebuilds unitIds in the same order, so both lists line up;
     * for units B(id 7) and A(id 3), units become A, B and unitIds become [3, 7]. The groups
     * themselves are then sorted by name.
     */
    private fun updateGroupsItems(map: Map<Group, Map<AppUnit, UnitState?>>): List<GroupInfo> {
        val unitsMap = GroupMapper.toGroupsWithUnits(map)
        unitsMap.forEach {
            val sortedUnits = mutableListOf<UnitModel>()
            sortedUnits.addAll(it.units.sortUnitsByName())
            it.units.clear()
            it.units.addAll(sortedUnits)

            it.unitIds.clear()
            it.unitIds.addAll(sortedUnits.map { unit -> unit.id})
        }
        return unitsMap.sortEntriesByName()
    }

    private fun updateGroups(unitsByGroup: Map<Group, Map<AppUnit, UnitState?>>) {
        scope.launch {
            // Sorting runs on the Default dispatcher, and the result is awaited before the view is
            // touched back on the presenter scope.
            val groups = async(Dispatchers.Default) { updateGroupsItems(unitsByGroup) }.await()
            ifViewAttached { it.setRefreshing(false) }
            ifViewAttached { pushGroups(groups, it) }
        }
    }

    private fun openMapsApp(latitude: Double?, longitude: Double?, view: GroupsView) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")).execute { }
        view.showLocation(latitude!!, longitude!!)
    }

    /**
     * The subscription callback calls loadGroupedUnits itself, so each later UNIT_UPDATE event
     * starts another collection.
     */
    private fun refreshUnits() {
        if (unitUpdateJobId.isEmpty()) {
            listenEvents.configure(true).execute()
            unitUpdateJobId = subscriber.subscribe(EventType.UNIT_UPDATE) { loadGroupedUnits() }
        } else loadGroupedUnits()
    }

    /**
     * Every group is marked true and the matching one false; for groups g1 and g2 with g2's id,
     * the result is {g1: true, g2: false}, and g2 is dropped from groups. An unknown id leaves all
     * entries true, and they are still reported.
     */
    override fun removeGroup(groupId: Long) {
        val sortedGroups = groups.associateWith { true }.toMutableMap()

        sortedGroups.keys.firstOrNull { it.id == groupId }
            ?.let { group ->
                sortedGroups[group] = false
                groups.remove(group)
            }
        reportListSwipe(sortedGroups)
    }

    override fun onMakeReport(unitId: Long?, groupId: Long?) {
        // A non-null unitId marks the request as coming from the unit menu. Otherwise it counts
        // as the group menu.
        val source = unitId?.let { "unit_menu" } ?: "group_menu"
        analyticsPostEvent.withEvent(AnalyticsEvent(source, parameter = "type", value = "REPORT_FROM_MENU")).execute { }
        appNavigator.openRootWithItems(listOfNotNull(unitId, groupId))

    }

    /**
     * The promo checks and the session fetch run right after the base class stores the view, so
     * their results can reach it through ifViewAttached.
     */
    override fun attachView(view: GroupsView) {
        super.attachView(view)

        checkPromoIcons()
        checkCustomizablePromo()

        onAddGroupClick()
    }

    /**
     * The pending flag is set whether or not this is a pull-to-refresh; isRefreshing only decides
     * if the indicator is shown.
     */
    override fun loadGroupsItems(isRefreshing: Boolean) {
        refreshPending = true

        // Stored on the base class so that a restored session repeats this same request with the
        // same argument.
        onSessionRestored = { loadGroupsItems(isRefreshing) }

        if (isRefreshing) {
            ifViewAttached { it.setRefreshing(true) }
        }

        updateSessionItems.setFlags(false).execute { result ->
            result.fold(
                fnLeft = {
                    Logger2.log("Update Data Flags Failure")
                    ifViewAttached { it.setRefreshing(false) }
                },
                fnRight = { refreshUnits() }
            )
        }

    }

    /**
     * A null query uses the one-argument bucketLabel form; for example, resultCount 4 with query
     * "ab" uses bucketLabel(4, "ab").
     */
    override fun onSearchQueryChanged(query: String?) {
        if (resultCount != 0) {
            val values = query?.let {
                bucketLabel(resultCount, it)
            } ?: kotlin.run {
                bucketLabel(resultCount)
            }
            analyticsPostEvent.withEvent(AnalyticsEvent(event = "search", parameter = "zennobex", value = values)).execute { }
        }
    }

    /**
     * Releases the UNIT_UPDATE subscription before the base class tears down its own state.
     */
    override fun destroy() {
        subscriber.unsubscribe(unitUpdateJobId)
        super.destroy()
    }

    /**
     * The coordinates string is passed to the share helper unchanged.
     */
    override fun onCopyCoordinates(coordinates: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES")).execute { }
        intentNavigator.shareLocation(coordinates)
    }

    override fun setLocation(latitude: Double?, longitude: Double?) {
        ifViewAttached { openMapsApp(latitude, longitude, it) }
    }

    /**
     * Answers directly from the offline checker, with no use of this presenter's state.
     */
    override fun isPromoVisible() = isReportExecuting.isDisconnected()

    /**
     * Also updates hasPromo, which later reportListSwipe calls send along with the group states.
     */
    override fun onAddGroupClick() {
        isHostingMonitoringMode.execute { result ->
            result.fold(
                fnLeft = { },
                fnRight = { isActive ->
                    hasPromo = isActive == true
                    ifViewAttached { it.showProgress(isActive == true) }
                }
            )
        }
    }

    /**
     * Runs the session reset task and ignores its result.
     */
    override fun onStart() {
        hidePromoForCustomizableUnitCard.execute { }

    }

    /**
     * Opens the analytics screen with the promo origin on every stop.
     */
    override fun onStop() {
        appNavigator.openAnalyticsScreen(CameFrom.CAME_FROM_PROMO)
    }

    /**
     * Runs the session close task and ignores its result.
     */
    override fun onRefresh() {
        skipPromoForCustomizableUnitCard.execute { }
    }

    /**
     * Posts two events directly through postEvent rather than the withEvent and execute chain.
     */
    override fun onUnitDeleted(unit: UnitModel) {
        analyticsPostEvent.postEvent(AnalyticsEvent("video_settings"))
        analyticsPostEvent.postEvent(AnalyticsEvent("unit_menu", "type", "VIDEO_OPTIONS"))
    }

    override fun onUnitEdit(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent(event = "unit_menu", parameter = "type", value = "EDIT")).execute { }
        appNavigator.openUnitEdit(unit)
    }

    /**
     * Only records the analytics event; there is no navigation.
     */
    override fun onUnitClick(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent(event = "unit_menu", parameter = "type", value = "SEND_COMMAND")).execute { }
    }

    override fun onUnitSelected(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent(event = "unit_menu", parameter = "type", value = "TRACK")).execute { }
        appNavigator.openRootWithUnit(unit)
    }

    /**
     * The selected ids are passed through to the units list screen unchanged.
     */
    override fun onUnitIdsSelected(unitsIds: LongArray) {
        analyticsPostEvent.withEvent(AnalyticsEvent(event = "unit_menu", parameter = "type", value = "SHARE_LOCATION")).execute { }
        appNavigator.openUnitsList(unitsIds)
    }
}
