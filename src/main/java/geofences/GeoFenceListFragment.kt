/*
 * Shows the user's geofences in a scrolling list and passes row actions (delete, select, edit,
 * copy, notify, describe, hide/show) to the presenter. When the parent controller implements
 * GeoFencesContentView, it also passes selection, details, deletion and tab changes up to that
 * parent. Each adapter callback first hides the keyboard. The presenter answers through calls such
 * as showGeoFences, showCrudAccess and notifyGeoFenceDeleted. showGeoFences re-applies a selection
 * saved in viewState whenever selectionPending is set, and it consumes any item queued by
 * onGeofenceAction.
 */
package geofences

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import app.ui.binding.GeofencesBinding
import app.widget.AlertDialogBuilder
import app.geofence.ui.BaseGeoFencesPresenter
import app.geofence.ui.GeoFencesContentView
import app.geofence.ui.GeoFencesPagerAdapter
import app.map.CameraPosition2 as MapCameraPosition
import app.model.GeoFenceItem
import app.navigation.ScreenMessages
import app.navigation.TextCallback

/**
 * T must be both a Controller and a GeoFencesContentView. Parent-facing calls in this class are
 * skipped when the parent fragment is not a GeoFencesContentView.
 */
class GeoFenceListFragment<T> : BaseGeoFencesPresenter<GeoFenceListView, GeoFencesPresenter, GeoFenceListState>, GeoFenceListView, GeoFencesPagerAdapter.GeofencesDependent, ScreenMessages where T : Controller, T : GeoFencesContentView {
    private lateinit var binding: GeofencesBinding
    private lateinit var geoFenceAdapter: GeofenceAdapter
    private var parentCallback: TextCallback? = null
    /**
     * Item last chosen through selectItem. Incoming lists and deletions are matched against it by
     * both id and resourceId, and it is cleared when it disappears.
     */
    private var selectedGeoFence: GeoFenceItem? = null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * When true, the next showGeoFences reselects the item and position held in viewState and then
     * resets the flag. onContextAvailable, onLoadingChanged and setLoadingVisible(false) set it.
     */
    private var selectionPending = false
    private var alertDialog: AlertDialog? = null
    /**
     * Set by onGeofenceAction and cleared by the next showGeoFences, whether or not the item is
     * found in that list.
     */
    private var pendingGeoFence: GeoFenceItem? = null
    /**
     * Per-resource access flags from showCrudAccess. showDescription uses false for any resource
     * missing from this map.
     */
    private var resourceAccess: Map<Long, Boolean> = mutableMapOf()
    /**
     * Passed to every editor call. It changes together with the adapter menu in
     * showNotificationButton and hideNotificationButton.
     */
    private var editable = true
    /**
     * Last value given to setLoadingVisible while a view existed. onViewAttached turns loading on
     * only when this is true.
     */
    private var userVisible = true

    constructor(listener: T) : super() {
        targetController = listener
    }

    constructor(args: Bundle) : super(args)

    override fun createPresenter(): GeoFencesPresenter =
        mainActivityHolder.geoFencesListPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = GeofencesBinding.inflate(inflater, container, false)
        geoFenceAdapter = GeofenceAdapter(binding.root.context)
        layoutManager = LinearLayoutManager(binding.root.context)
        binding.list.apply {
            setHasFixedSize(true)
            layoutManager = this@GeoFenceListFragment.layoutManager
            adapter = geoFenceAdapter
            // Any scroll state change, including the start of a drag, hides the soft keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboardIfShown()
                }
            })
        }
        // The adapter reports a position, which the parent receives as a tab index.
        geoFenceAdapter.positionCallback = { position -> notifyPageChanged(position) }
        geoFenceAdapter.listener = object : GeofenceAdapter.GeofenceActionListener {
            override fun deleteGeofence(item: GeoFenceItem) {
                hideKeyboardIfShown()
                showDeleteConfirmation(item)
            }

            override fun selectGeofence(item: GeoFenceItem, position: Int) {
                hideKeyboardIfShown()
                selectItem(item, position)
            }

            override fun editGeofence(item: GeoFenceItem) {
                hideKeyboardIfShown()
                // Edit and copy use the same presenter call. The edit path adds a trailing true
                // that the copy path omits.
                presenter.editGeoFence(this@GeoFenceListFragment, item, editable, true)
            }

            override fun createNotification(item: GeoFenceItem) {
                hideKeyboardIfShown()
                // Ignored when the controller has no activity.
                activity?.run { presenter.createNotification(this, item) }
            }

            override fun showDescription(item: GeoFenceItem) {
                hideKeyboardIfShown()
                // A null description is sent as an empty string. A resource absent from
                // resourceAccess counts as false.
                presenter.showDescription(item.name, item.description ?: "", item.resourceId, item.id, resourceAccess[item.resourceId] ?: false)
            }

            override fun copyGeofence(item: GeoFenceItem) {
                hideKeyboardIfShown()
                presenter.editGeoFence(this@GeoFenceListFragment, item, editable)
            }

            override fun changeVisibility(item: GeoFenceItem) {
                hideKeyboardIfShown()
                // Asks for the opposite of the item's current visibility.
                presenter.setGeoFenceVisibility(item, false, !item.isVisible)
            }
        }
        return binding.root
    }

    override fun hideCrudActions() {
        // Replaces the map with an empty one, so showDescription gets false for every resource.
        // The adapter's visibilityMap is left as it was.
        resourceAccess = mapOf()
    }

    override fun setActive(active: Boolean) {
        presenter.onGeoFencesUpdated(active)
    }

    override fun createState() = GeoFenceListState()

    /**
     * Expects the host activity to be a MainActivity with resources available. The message's
     * callback does nothing.
     */
    override fun showDeleteError() {
        (activity!! as MainActivity).showCriticalMessage(resources!!.getString(R.string.geofence_update_error)) {}
    }

    override fun setErrorVisible(visible: Boolean) {
        super<GeoFenceListView>.setErrorVisible(visible)
    }

    override fun onMessage(message: String?) {
        super<ScreenMessages>.onMessage(message)
    }

    /**
     * Delegates to the parent's showLoading, and does nothing when the parent is not a
     * GeoFencesContentView.
     */
    override fun showLoadError() {
        (parentController as? GeoFencesContentView)?.showLoading()
    }

    override fun hideNotificationButton() {
        // After this call, editor requests receive false for editable.
        geoFenceAdapter.menuEnabled = false
        editable = false
    }

    override fun setCallback(callback: TextCallback) {
        this.parentCallback = callback
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // A newly available context arms restoring the saved selection on the next list delivery.
        selectionPending = true
    }

    override fun showText(query: String) {
        // Filters the adapter's rows by the query through the adapter's Android Filter, which
        // publishes its results asynchronously.
        geoFenceAdapter.filter.filter(query)
    }

    override fun scrollToPosition(position: Int) {
        // empty
    }

    override fun setPostfix(postfix: String) {
        // The postfix triggers a presenter search instead of local filtering.
        presenter.search(postfix)
    }

    /**
     * Records the item and shows it in the parent, then highlights its row and scrolls to it. A
     * hidden item is made visible while the parent shows its empty view. For a visible item, the
     * parent is notified after 300 ms. Finally it loads details, tracks the selection and stores
     * the item and position in viewState.
     */
    fun selectItem(item: GeoFenceItem, position: Int) {
        selectedGeoFence = item
        val contentView = parentController as? GeoFencesContentView
        contentView?.showGeofence(item)
        geoFenceAdapter.updateSelection(position)
        // Offset 0 aligns the selected row with the top of the list.
        layoutManager.scrollToPositionWithOffset(position, 0)
        if (!item.isVisible) {
            contentView?.showEmpty2()
            presenter.setGeoFenceVisibility(item)
        } else {
            // The delayed notification is posted only while a view exists.
            view?.run {
                postDelayed({ notifyVisibilityChanged(item) }, 300)
            }
        }
        presenter.showGeoFenceDetails(item)
        // Stored so that a later showGeoFences with selectionPending can reselect this row.
        viewState?.position = position
        presenter.trackGeoFenceSelected()
        viewState?.run {
            item.selected = true
            this.item = item
        }
    }

    override fun showEmpty() {
        super<GeoFenceListView>.showEmpty()
    }

    override fun showEmptyState() {
        // empty
    }

    override fun showNotificationButton() {
        geoFenceAdapter.menuEnabled = true
        editable = true
    }

    override fun showVisibilityError() {
        (parentController as? GeoFencesContentView)?.hideEmpty()
        (activity!! as MainActivity).showCriticalMessage(resources!!.getString(R.string.geofence_update_visibility_error)) {}
    }

    override fun onViewAttached(view: View) {
        if (userVisible) {
            // Loading is shown before the superclass attach runs.
            setLoadingVisible(true)
        }
        super.onViewAttached(view)
        presenter.trackScreenView()
    }

    /**
     * The parent switches to its edit display for the item and hides its empty view.
     */
    override fun notifyVisibilityChanged(item: GeoFenceItem) {
        (parentController as? GeoFencesContentView)?.run {
            showGeofenceEdit(item)
            hideEmpty()
        }
    }

    /**
     * Acts only on a match of both id and resourceId. For example, the same id under another
     * resource leaves the selection alone.
     */
    override fun notifyGeoFenceDeleted(item: GeoFenceItem) {
        selectedGeoFence?.run {
            if (id == item.id && resourceId == item.resourceId) {
                selectedGeoFence = null
                (parentController as? GeoFencesContentView)?.run {
                    showGeofenceDelete(item)
                }
                viewState?.run {
                    // -1 marks no selection, both here and in the adapter highlight below.
                    position = -1
                    this.item = null
                }
                geoFenceAdapter.updateSelection(-1)
            }
        }
    }

    override fun showDetails(geoFence: GeoFenceDetails) {
        (parentController as? GeoFencesContentView)?.showGeofenceDetails(geoFence)
    }

    private fun showDeleteConfirmation(item: GeoFenceItem) {
        // Returns without a dialog when detached. The dialog is kept so onDestroyView can dismiss
        // it.
        alertDialog = AlertDialogBuilder(activity ?: return)
                .setMessage(getStringOrEmpty(R.string.question_delete_geofence))
                .setNegativeButton(getStringOrEmpty(R.string.cancel)) { _, _ -> }
                .setPositiveButton(getStringOrEmpty(R.string.delete)) { _, _ -> presenter.deleteGeoFence(item) }
                .show()
    }

    override fun showGeoFences(geoFences: List<GeoFenceItem>) {
        // An empty list leaves the adapter rows unchanged and skips the deletion check. The parent
        // still receives the empty list at the end.
        if (geoFences.isNotEmpty()) {
            geoFenceAdapter.replaceItems(geoFences)
            selectedGeoFence?.run {
                // A selected item missing from the new list is handled as deleted.
                if (!geoFences.any { id == it.id && resourceId == it.resourceId }) {
                    notifyGeoFenceDeleted(this)
                }
            }
        }
        if (selectionPending) {
            viewState?.run {
                if (item != null && position != null) {
                    selectItem(item!!, position!!)
                }
            }
            selectionPending = false
        }
        pendingGeoFence?.run {
            if (geoFences.isNotEmpty()) {
                // the last matching entry wins
                var foundIndex = -1
                // The last matching entry wins: matches at indexes 2 and 5 select index 5.
                geoFences.forEachIndexed { index, geoFence ->
                    if (geoFence.id == id && geoFence.resourceId == resourceId) {
                        foundIndex = index
                    }
                }
                if (foundIndex >= 0) {
                    selectItem(this, foundIndex)
                }
            }
            // Cleared even when no match was found or the list was empty.
            pendingGeoFence = null
        }
        (parentController as? GeoFencesContentView)?.showGeofences(geoFences)
    }

    override fun onGeofenceAction(item: GeoFenceItem) {
        pendingGeoFence = item
    }

    override fun setLoadingVisible(visible: Boolean) {
        // Without a view, the call changes no state.
        if (view != null) {
            if (!visible) {
                selectionPending = true
            }
            userVisible = visible
        }
    }

    override fun showCrudAccess(resourcesWithAccess: Map<Long, Boolean>) {
        resourceAccess = resourcesWithAccess
        // The adapter gets the same map to decide per-resource row options.
        geoFenceAdapter.visibilityMap = resourcesWithAccess
    }

    override fun onDestroyView(view: View) {
        // Dismisses any open delete confirmation before the view is torn down.
        alertDialog?.dismiss()
        super.onDestroyView(view)
    }

    override fun onLoadingChanged(enabled: Boolean) {
        // Any change in loading state arms restoring the selection.
        selectionPending = true
    }

    override fun applyFilter(cameraPosition: MapCameraPosition?) {
        // The camera position may be null and is passed on unchanged.
        presenter.openGeoFenceEditor(this, editable, cameraPosition)
    }

    private fun notifyPageChanged(position: Int) {
        (parentController as? GeoFencesContentView)?.showTab(position)
    }
}
