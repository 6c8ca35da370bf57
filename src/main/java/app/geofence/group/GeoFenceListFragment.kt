/*
 * Presents geofence groups and their fences in a RecyclerView, turning row actions into presenter
 * calls, delete confirmations or local selections. The presenter pushes data back through the view
 * methods: showGroups, showVisibility, showEmpty4/hideGroups and the loading callbacks. Selection
 * is kept in three places: the selected fields, the viewState (position plus fence or group), and
 * the target controller, which is told through GeoFencesContentView when that interface is
 * implemented. pendingRestore and pendingGeoFence are armed by lifecycle and loading callbacks,
 * then consumed by the next showGroups. onCreateView must run before any method that touches the
 * adapter or layout manager.
 */
package app.geofence.group

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import app.navigation.ScreenMessages
import app.navigation.TextCallback
import app.geofence.ui.BaseGeoFencesPresenter
import app.geofence.ui.GeoFencesContentView
import app.geofence.ui.GeoFencesPagerAdapter.GeofencesDependent
import app.model.GeoFenceItem
import app.ui.binding.GeofenceGroupsBinding
import app.map.CameraPosition2 as CameraPosition
import com.bluelinelabs.conductor.Controller
import app.widget.AlertDialogBuilder

/** Fragment for displaying, selecting and editing groups and fences. */
class GeoFenceListFragment<T> :
    BaseGeoFencesPresenter<GeoFencesGroupsView, GeoFencesGroupActions, GeoFencesViewState>,
    GeoFencesGroupsView, GeofencesDependent, ScreenMessages
    where T : Controller, T : GeoFencesContentView {

    // Set only by onGeofenceAction and consumed by the next showGroups, which clears it whether or
    // not a matching group was found, so each pending fence gets one attempt.
    private var pendingGeoFence: GeoFenceItem? = null
    // Armed by onLoadingChanged, onContextAvailable and setLoadingVisible(false); the next
    // showGroups re-applies the viewState selection and then disarms it.
    private var pendingRestore: Boolean = false
    // The global layout listener fires on every layout pass, so this flag limits
    // enableOnFirstLayout's work to the first pass.
    private var firstLayoutPending = true
    // Maps resourceId to whether its items may be edited. Resources absent from the map count as
    // false in both showDescription calls, so after showError every row is read-only.
    private var accessMap: Map<Long, Boolean> = mapOf()
    // Passed to the presenter's forms and editors; showEmpty4 and hideGroups keep it in step with
    // the adapter's editable state.
    private var editable = true
    // Holds the last loading-visibility value received while a view existed; calls made before the
    // view exists leave it unchanged.
    private var interactive: Boolean = true
    private var parentCallback: TextCallback? = null
    // Both dialogs are kept so onDestroyView can dismiss them, so neither outlives the view it was
    // opened from.
    private var deleteGeoFenceDialog: AlertDialog? = null
    private var deleteGroupDialog: AlertDialog? = null

    // These three are assigned in onCreateView; showGroups, showText, showVisibility and the
    // select methods would throw UninitializedPropertyAccessException if called before it.
    private lateinit var binding: GeofenceGroupsBinding
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var itemsAdapter: GeofenceGroupsAdapter

    // selectedGeoFence and selectedGroup are mutually exclusive, because each select method sets
    // one and nulls the other.
    private var selectedGeoFence: GeoFenceItem? = null
    private var selectedGroup: GeoFencesGroupModel? = null

    // Registers the listener as the target controller that every forwarding block casts to
    // GeoFencesContentView; when the cast fails, those forwards are skipped silently.
    constructor(listener: T) : super() {
        setTargetController(listener)
    }

    // Bundle-based constructor; it sets no target controller itself.
    constructor(args: Bundle) : super(args)

    override fun setActive(isActive: Boolean) {
        presenter.setActive(isActive)
    }

    override fun createPresenter(): GeoFencesGroupActions = mainActivityHolder.geoFencesGroupsPresenter()

    // Search text goes to the presenter; the local adapter filtering happens separately in
    // showText.
    override fun setPostfix(postfix: String) {
        presenter.search(postfix)
    }

    // The state written by selectGroupAt and selectGeoFenceAt and read back in showGroups during a
    // restore.
    override fun createState(): GeoFencesViewState {
        return GeoFencesViewState()
    }

    // Any loading change arms the restore, whatever the value of isLoading.
    override fun onLoadingChanged(isLoading: Boolean) {
        pendingRestore = true
    }

    override fun setCallback(callback: TextCallback) {
        parentCallback = callback
    }

    override fun onViewAttached(view: View) {
        super.onViewAttached(view)

        presenter.trackScreenView()
    }

    // Called from the layout listener; the first pass routes through setLoadingVisible(true),
    // which has effect only once getView() is non-null.
    private fun enableOnFirstLayout() {
        if (firstLayoutPending) {
            setLoadingVisible(true)

            firstLayoutPending = false
        }
    }

    // Dismissing before super ends any open delete confirmation together with the view.
    override fun onDestroyView(view: View) {
        deleteGeoFenceDialog?.dismiss()
        deleteGroupDialog?.dismiss()

        super.onDestroyView(view)
    }

    // Selection is deferred: the fence is selected only when the next showGroups finds a group
    // with the same id and resourceId.
    override fun onGeofenceAction(geoFenceItem: GeoFenceItem) {
        pendingGeoFence = geoFenceItem
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        pendingRestore = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false, so the framework attaches the returned root itself.
        binding = GeofenceGroupsBinding.inflate(inflater, container, false)

        val context: Context = binding.root.context

        layoutManager = LinearLayoutManager(context)
        itemsAdapter = GeofenceGroupsAdapter()

        with(binding.recyclerView) {
            setHasFixedSize(true)
            setLayoutManager(this@GeoFenceListFragment.layoutManager)
            adapter = itemsAdapter

            // Any scroll-state change, settling to idle included, hides the soft keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    hideKeyboardIfShown()
                }
            })
        }

        // Every callback except onAddGeoFenceToGroup hides the keyboard first. Each one then
        // delegates to the presenter, asks for a delete confirmation, or selects the row locally.
        val listener = object : GeofenceGroupsAdapter.GroupActionListener {
            override fun onOpenNotificationSettings(item: GeoFenceItem) {
                hideKeyboardIfShown()

                // Without an attached activity the action is dropped.
                getActivity()?.let { activity: Activity ->
                    val presenter = presenter

                    presenter.openNotificationSettings(activity, item)
                }
            }

            override fun onCreateGeoFence(item: GeoFenceItem) {
                hideKeyboardIfShown()

                val presenter = presenter

                // The item's resourceId and id say whose description is shown; isGroup tells
                // this fence-level call apart from onCreateGeoFenceInGroup.
                presenter.showDescription(
                    name = item.name,
                    description = item.description.orEmpty(),
                    resourceId = item.resourceId,
                    id = item.id,
                    editable = accessMap[item.resourceId] ?: false,
                    isGroup = false
                )
            }

            // Differs from onOpenGeoFenceEditor only by editList = true; both pass the current
            // editable flag as create.
            override fun onOpenGeoFenceForm(item: GeoFenceItem) {
                hideKeyboardIfShown()

                val presenter = presenter

                presenter.editGeoFence(
                    presenter = this@GeoFenceListFragment,
                    item = item,
                    create = editable,
                    editList = true
                )
            }

            override fun onDeleteGeoFence(item: GeoFenceItem) {
                hideKeyboardIfShown()

                requestDeleteGeoFence(item)
            }

            override fun onOpenGeoFenceEditor(item: GeoFenceItem) {
                hideKeyboardIfShown()

                val presenter = presenter

                presenter.editGeoFence(
                    presenter = this@GeoFenceListFragment,
                    item = item,
                    create = editable
                )
            }

            // Toggles the visibility: a fence with isVisible true is sent visible = false, and a
            // hidden one is sent true.
            override fun onShowGeoFence(item: GeoFenceItem) {
                hideKeyboardIfShown()

                presenter.makeGeoFenceVisible(
                    item = item,
                    fromUser = false,
                    visible = !item.isVisible
                )
            }

            // This is the only callback here that does not hide the keyboard first.
            override fun onAddGeoFenceToGroup(item: GeoFencesGroupModel) {
                val presenter = presenter

                presenter.addGeoFenceToGroup(
                    presenter = this@GeoFenceListFragment,
                    group = item,
                    addGeoFenceToGroup = editable
                )
            }

            override fun onCreateGeoFenceInGroup(item: GeoFencesGroupModel) {
                hideKeyboardIfShown()

                val presenter = presenter

                presenter.showDescription(
                    name = item.name,
                    description = item.description.orEmpty(),
                    resourceId = item.resourceId,
                    id = item.id,
                    editable = accessMap[item.resourceId] ?: false,
                    isGroup = true
                )
            }

            // Always passes false, so this path can only hide a group.
            override fun onHideGroup(item: GeoFencesGroupModel) {
                hideKeyboardIfShown()

                val presenter = presenter

                presenter.setGroupVisible(item, false)
            }

            override fun onGroupClick(item: GeoFencesGroupModel, position: Int) {
                hideKeyboardIfShown()

                // position is the adapter row; it becomes viewState.position and the scroll
                // target.
                selectGroupAt(item, position)
            }

            override fun onOpenGroupNotificationSettings(item: GeoFencesGroupModel) {
                hideKeyboardIfShown()

                getActivity()?.let { activity: Activity ->
                    val presenter = presenter

                    presenter.createNotification(activity, item)
                }
            }

            override fun onGeoFenceClick(item: GeoFenceItem, position: Int) {
                hideKeyboardIfShown()

                selectGeoFenceAt(item, position)
            }

            override fun onDeleteGroup(item: GeoFencesGroupModel) {
                hideKeyboardIfShown()

                requestDeleteGroup(item)
            }
        }

        with(itemsAdapter) {
            this.listener = listener

            // The adapter reports a position, and it is forwarded unchanged as the tab to show on
            // the target.
            onCountChanged = { position ->
                // Request page update
                val template: Controller? = getTargetController()

                if (template is GeoFencesContentView) {
                    template.showTab(position)
                }
            }
        }

        // Report the loading state as visible once the first layout has been performed
        binding.root.viewTreeObserver.addOnGlobalLayoutListener { enableOnFirstLayout() }

        return binding.root
    }

    // The query is stored before filtering starts; Filter.filter runs asynchronously and publishes
    // its results later.
    override fun showText(query: String) {
        itemsAdapter.query = query
        itemsAdapter.filter.filter(query)
    }

    // Opens the editor at the given camera position (which may be null), passing the current
    // editable flag.
    override fun applyFilter(cameraPosition: CameraPosition?) {
        presenter.openGeoFenceEditor(this, editable, cameraPosition)
    }

    override fun showError() {
        accessMap = emptyMap()
    }

    // Expects an attached MainActivity; the !! and the cast throw otherwise.
    fun showUpdateError() {
        val activity = getActivity()!! as MainActivity
        val message: String = getResources()!!.getString(R.string.geofence_update_error)

        activity.showCriticalMessage(message) {}
    }

    override fun showGeoFence(fence: GeoFenceItem) {
        val template: Controller? = getTargetController()

        if (template is GeoFencesContentView) {
            template.showGeofenceEdit(fence)
        }
    }

    override fun showGeoFenceMenu(geoFence: GeoFenceItem) {
    }

    override fun showGeoFenceDetails(geoFence: GeoFenceDetails) {
        val template: Controller? = getTargetController()

        if (template is GeoFencesContentView) {
            template.showGeofenceDetails(geoFence)
        }
    }

    override fun showGroupEditor(group: GeoFencesGroupModel) {
    }

    // Order matters: setData comes first so positions are valid before any selection, then the
    // saved selection is restored, then the pending fence is handled, and finally the target
    // receives the groups.
    override fun showGroups(groups: List<GeoFencesGroupModel>) {
        itemsAdapter.setData(groups)

        // Restore selection, if needed
        if (pendingRestore) {
            // The saved fence is reselected at its saved position, not looked up in the new list.
            if (viewState?.selectedGeoFence != null && viewState?.position != null) {
                selectGeoFenceAt(viewState?.selectedGeoFence!!, viewState?.position!!)
            }

            // A group is matched by id and resourceId together and reselected at its index in the
            // new list, so a reorder still lands on the right row.
            if (viewState?.selectedGroup != null && viewState?.position != null) {
                groups.forEachIndexed { index: Int, group: GeoFencesGroupModel ->
                    val item: GeoFencesGroupModel = viewState?.selectedGroup!!

                    if (group.id == item.id && group.resourceId == item.resourceId) {
                        selectGroupAt(group, index)
                    } else {
                        group.children.forEach { fence: GeoFenceItem -> }
                    }
                }
            }

            // Cleared only here, so a restore armed while no groups arrive waits for the next
            // delivery.
            pendingRestore = false
        }

        // Select the pending geofence at the last group matching its id and resource
        pendingGeoFence?.let { geoFence: GeoFenceItem ->
            if (groups.isNotEmpty()) {
                // The loop never stops early, so the last match wins: matches at positions 1 and 4
                // leave index at 4. The fence's own id is compared against group ids.
                var index = -1

                groups.forEachIndexed { position: Int, item: GeoFencesGroupModel ->
                    if (item.id == geoFence.id && item.resourceId == geoFence.resourceId) {
                        index = position
                    }
                }

                // When nothing matched, index stays at -1 and no selection happens.
                if (index >= 0) {
                    selectGeoFenceAt(geoFence, index)
                }
            }

            pendingGeoFence = null
        }

        // Request page update
        val template: Controller? = getTargetController()

        if (template is GeoFencesContentView) {
            template.showGroups(groups)
        }
    }

    override fun setErrorVisible(isVisible: Boolean) {
        super<GeoFencesGroupsView>.setErrorVisible(isVisible)
    }

    // Ignored until a view exists. Turning loading off also arms a selection restore for the next
    // showGroups.
    override fun setLoadingVisible(isVisible: Boolean) {
        if (getView() != null) { // Layout created
            if (!isVisible) {
                pendingRestore = true
            }

            interactive = isVisible
        }
    }

    override fun showEmpty() {
        super<GeoFencesGroupsView>.showEmpty()
    }

    override fun hideEmpty() {
    }

    // showEmpty4 pairs selectionMode false with editable false, and hideGroups pairs true with
    // true.
    override fun showEmpty4() {
        itemsAdapter.selectionMode = false

        editable = false
    }

    override fun hideGroups() {
        itemsAdapter.selectionMode = true

        editable = true
    }

    // The adapter receives its own mutable copy, so changes it makes to checkedStates do not alter
    // accessMap.
    override fun showVisibility(resourcesWithAccess: Map<Long, Boolean>) {
        accessMap = resourcesWithAccess

        itemsAdapter.checkedStates = resourcesWithAccess.toMutableMap()
    }

    override fun showSelectedCount(selected: Int) {
    }

    override fun updateGroup(group: GeoFencesGroupModel) {
        // Request page update
        val template: Controller? = getTargetController()

        if (template is GeoFencesContentView) {
            template.showGroup(group)
        }
    }

    override fun onMessage(message: String?) {
        super<ScreenMessages>.onMessage(message)
    }

    // Steps run in order: clear the fence and set the group, tell the target, record the state,
    // highlight the row, track the event, then scroll so the row sits at the top (offset 0).
    fun selectGroupAt(group: GeoFencesGroupModel, position: Int) {
        selectedGeoFence = null
        selectedGroup = group

        val template: Controller? = getTargetController()

        if (template is GeoFencesContentView) {
            template.showGroupEdit(group)
        }

        viewState?.position = position
        viewState?.selectedGeoFence = null
        viewState?.selectedGroup = group

        itemsAdapter.select(position)
        presenter.trackGeoFenceSelected()

        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    // Like selectGroupAt but for a fence, with no tracking call. A hidden fence first makes the
    // target call showEmpty2 and asks the presenter to make it visible; details are requested in
    // every case.
    fun selectGeoFenceAt(fence: GeoFenceItem, position: Int) {
        selectedGroup = null
        selectedGeoFence = fence

        val template: Controller? = getTargetController()

        if (template is GeoFencesContentView) {
            template.showGeofence(fence)
        }

        viewState?.position = position
        viewState?.selectedGeoFence = fence
        viewState?.selectedGroup = null

        itemsAdapter.select(position)

        layoutManager.scrollToPositionWithOffset(position, 0)

        if (!fence.isVisible) {
            val listener: GeoFencesContentView? = getTargetController() as? GeoFencesContentView

            listener?.showEmpty2()

            presenter.makeGeoFenceVisible(fence)
        }

        presenter.loadGeoFenceDetails(fence)
    }

    // Forwards to the target's hideEmpty.
    override fun hideLoading() {
        val template: Controller? = getTargetController()

        if (template is GeoFencesContentView) {
            template.hideEmpty()
        }
    }

    // Besides forwarding showLoading to the target, it shows the visibility-update error message;
    // like showUpdateError, it needs an attached MainActivity.
    override fun showLoading() {
        val template: Controller? = getTargetController()

        if (template is GeoFencesContentView) {
            template.showLoading()
        }

        val activity = getActivity()!! as MainActivity
        val message: String = getResources()!!.getString(R.string.geofence_update_visibility_error)

        activity.showCriticalMessage(message) {}
    }

    // Without an activity no dialog is shown. Cancel only closes the dialog, and Delete passes the
    // fence to the presenter.
    private fun requestDeleteGeoFence(geoFenceItem: GeoFenceItem) {
        val activity: Activity? = getActivity()

        if (activity != null) {
            deleteGeoFenceDialog = AlertDialogBuilder(activity)
                .setMessage(getStringOrEmpty(R.string.question_delete_geofence))
                .setNegativeButton(getStringOrEmpty(resId = R.string.cancel)) { _, _ -> }
                .setPositiveButton(getStringOrEmpty(resId = R.string.delete)) { _, _ -> presenter.deleteGeoFence(geoFenceItem) }
                .show()
        }
    }

    // Works like requestDeleteGeoFence, but Delete passes the whole group to the presenter.
    private fun requestDeleteGroup(group: GeoFencesGroupModel) {
        val activity: Activity? = getActivity()

        if (activity != null) {
            deleteGroupDialog = AlertDialogBuilder(activity)
                .setMessage(getStringOrEmpty(R.string.question_delete_group_of_geofences))
                .setNegativeButton(getStringOrEmpty(resId = R.string.cancel)) { _, _ -> }
                .setPositiveButton(getStringOrEmpty(resId = R.string.delete)) { _, _ ->
                    presenter.deleteGroup(group)
                }
                .show()
        }
    }
}
