/*
 * Edits an existing geofence group, or creates a new one, in a sliding panel that sits over an
 * embedded map. The presenter delivers fences through onItemsLoaded into GroupAdapter, which seeds
 * selectedIds from the group's stored ids. Checkbox clicks then change selectedIds, and saving
 * merges that selection into the stored ids before calling saveGroup or createGroup. Name and
 * description are edited in pushed dialogs whose callbacks mark the form as changed and reveal the
 * save button. Selection mode replaces the toolbar's back handler and the save button's handler,
 * and only setSelectionMode(false) puts the normal ones back.
 */
package app.geofence.group

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.address.OnCheckableClickListener
import app.geofence.ui.BaseGeoFencesPresenter
import app.list.NameEditDialog
import app.list.SlidingStateListener
import app.list.dpToPx
import app.list.hide
import app.list.setViewsVisible
import app.map.FinishedListener
import app.map.MapController
import app.map.ZoomListener
import app.model.GeoFenceItem
import app.navigation.BaseMvpFragment
import app.navigation.LoadingView
import app.prefs.ViewState
import app.ui.binding.CheckboxItemBinding
import app.ui.binding.GeofenceGroupDetailsBinding
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon_local_1504.R
import geofence.GeoFenceDescriptionFragment
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import androidx.core.view.ViewCompat
import app.map.CameraPosition2

class GeoFenceGroupFragment : BaseMvpFragment<GeofenceGroupsView, GeofenceGroupsPresenter>, GeofenceGroupsView, NameEditDialog.Listener, FinishedListener, GeoFenceDescriptionFragment.DescriptionCallback {

    /**
     * Working copy of the group name. While it is empty, the first attach opens the name dialog,
     * and cancel closes the whole screen.
     */
    private var name: String = "";

    private var description: String = "";

    private var descriptionEdited: Boolean = false;

    /**
     * Stays true once set, because each edit callback ORs the new difference into it. It is stored
     * outside the view so a recreated view can restore the save button.
     */
    private var changed: Boolean = false;

    private var sliderClosed: Boolean = true;

    private var firstLoad: Boolean = true;

    private var mapMoved: Boolean = false;

    private var lastPosition: Int = 0;

    /**
     * Null means a new group is being created. Non-null means an existing group is being edited,
     * and its stored fence ids are the base for the selection.
     */
    val geoFencesGroup: GeoFencesGroupModel?;

    private var canCrudNotification: Boolean = false;

    /**
     * Camera position applied in onFinished once the map reports it is ready.
     */
    private var mapBounds: CameraPosition2? = null;

    private val adapter: GroupAdapter= GroupAdapter();

    private var fences: List<GeoFenceItem>? = null;

    /**
     * Ids of the fences currently checked. submitGroups replaces it, SelectionListener adds and
     * removes ids, and the selection-mode back handler swaps in a saved copy.
     */
    private var selectedIds: MutableList<Long> = ArrayList();

    /**
     * Toolbar title captured when selection mode opens, so it can be restored when selection mode
     * closes.
     */
    private var originalTitle: String = "";

    /**
     * Valid only while a view exists, so the callbacks below check view before touching it.
     */
    private lateinit var binding: GeofenceGroupDetailsBinding;

    private lateinit var unitMapController: MapController;

    /**
     * Writes the group and the permission flag into args so the Bundle constructor can rebuild
     * them. Name and description are copied so edits change local values, with a null description
     * becoming an empty string.
     */
    constructor(geoFencesPresenter: BaseGeoFencesPresenter<*, *, *>, geoFencesGroup: GeoFencesGroupModel?, canCrudNotification: Boolean, mapBounds: CameraPosition2?): super() {
        targetController = geoFencesPresenter;
        this.geoFencesGroup = geoFencesGroup;
        this.canCrudNotification = canCrudNotification;
        this.mapBounds = mapBounds;
        if (geoFencesGroup != null) {
            this.name = geoFencesGroup.name;
            this.description = geoFencesGroup.description ?: "";
        }
        args.putParcelable(".geo_fences_group", geoFencesGroup);
        args.putBoolean(".can_crud_notification", canCrudNotification);
    }

    /**
     * Rebuilds the group and permission flag from the args written by the other constructor.
     */
    constructor(args: Bundle): super(args) {
        this.geoFencesGroup = args.getParcelable(".geo_fences_group");
        this.canCrudNotification = args.getBoolean(".can_crud_notification");
        if (this.geoFencesGroup != null) {
            this.name = this.geoFencesGroup!!.name;
            this.description = this.geoFencesGroup!!.description ?: "";
        }
    }

    override fun createPresenter(): GeofenceGroupsPresenter = mainActivityHolder.geoFenceGroupPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = GeofenceGroupDetailsBinding.inflate(inflater, container, false);
        binding.groupsRecycler.setHasFixedSize(true);
        binding.groupsRecycler.layoutManager = LinearLayoutManager(binding.root.context);
        binding.groupsRecycler.adapter = adapter;
        // Any scroll of the fence checklist hides the soft keyboard.
        binding.groupsRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboardIfShown();
            }
        });
        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed();
        };
        binding.saveButton.setOnClickListener {
            saveGeoFence(false);
        };
        // Uses the stored changed flag, so a recreated view shows the save button if edits were
        // already made.
        setViewsVisible(changed, binding.saveButton);
        // Ignores layout passes that leave the panel's bounds unchanged. Otherwise it pads the
        // map's bottom by the panel height, so a panel spanning 600..1000 px gives 400 px of
        // padding.
        binding.slidingUpPanel.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (oldLeft == left && oldRight == right && oldTop == top && oldBottom == bottom) {
                return@addOnLayoutChangeListener
            }
            unitMapController.setMapPadding(0, 0, 0, bottom - top, true);
        };
        binding.slidingUpLayout.setMerginChangeListener(object : SlidingStateListener {
            override fun onStateChanged(newState: Int, state: SlidingUpLayout.State?) {
                // When the slider closes, the details scroll back to the top, so reopening shows
                // the first rows.
                if (state == SlidingUpLayout.State.Closed) {
                    setSliderClosed(true);
                    binding.scroll.fullScroll(View.FOCUS_UP);
                } else {
                    setSliderClosed(false);
                }
            }
        });
        binding.slidingUpLayout.setHeader(binding.header);
        // Two title-subtitle rows minus 20dp converted to pixels. For example, with 72 px rows and
        // a 20dp value of 40 px, the minimum is 144 - 40 = 104 px.
        binding.slidingUpLayout.setMinClosedHeight((activity!!.resources.getDimension(R.dimen.title_subtitle_view_height).toInt() * 2 - dpToPx(20f)));
        binding.slidingUpLayout.setOpenedStatePercent(0.5f);
        binding.slidingUpLayout.setUnusedState(SlidingUpLayout.State.FullyOpened);
        // Posted so the opened state is applied after the layout has been measured.
        binding.root.post { binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Opened) };
        if (geoFencesGroup != null) {
            binding.toolbar.setTitle(geoFencesGroup!!.name);
            binding.nameTextView.subtitle = (geoFencesGroup!!.name);
            // A null or blank description shows the "none" string instead.
            binding.descriptionTextView.subtitle = (if (geoFencesGroup!!.description.isNullOrBlank()) resources?.getString(R.string.none) ?: "" else geoFencesGroup!!.description!!);
        }
        binding.geoFencesTextView.setOnClickListener {
            setSelectionMode(true);
        };
        binding.nameTextView.setOnClickListener {
            openFencePicker();
        };
        binding.descriptionTextView.setOnClickListener {
            openFenceEditor();
        };
        // The notification row is hidden when the user lacks permission or ViewState is locked.
        // The click handler also re-checks the permission.
        if (!canCrudNotification || ViewState.isLocked) {
            binding.notificationTextView.hide();
        }
        binding.notificationTextView.setOnClickListener {
            val activity: Activity? = activity;
            if (canCrudNotification && activity != null) {
                // A new group must be saved first. Passing true makes the creation callback open
                // the group once it exists.
                if (geoFencesGroup == null) {
                    saveGeoFence(true);
                } else presenter.openGroup(activity, geoFencesGroup!!);
            }
        };
        // The map lives in a child router that does not pop its last view. The root is only set on
        // the first creation, and after recreation the existing MapController is found again by
        // its tag.
        var router: Router = getChildRouter(binding.mapContainer).setPopsLastView(false);
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(MapController(false, true)).tag("UnitMapController"));
        }
        unitMapController = router.getControllerWithTag("UnitMapController") as MapController;
        router.rebindIfNeeded();
        unitMapController.setMapReadyListener(this);
        unitMapController.setGeofenceMode(true);
        unitMapController.setMapEventListener(object : ZoomListener {
            override fun onZoom(lat: Double, lng: Double, zoom: Int) {
                setMapMoved(true);
            }
        });
        binding.geoFencesTextView.binding.selectedGeoGroupsCounterTextView.visibility = View.VISIBLE;
        // Turns the system window insets into top and bottom margins on the root, then consumes
        // them so children do not apply them again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val params: ViewGroup.MarginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams;
            params.bottomMargin = insets.systemWindowInsetBottom;
            params.topMargin = insets.systemWindowInsetTop;
            insets.consumeSystemWindowInsets();
        }
        return binding.root;
    }

    fun setSliderClosed(sliderClosed: Boolean) {
        this.sliderClosed = sliderClosed;
    }

    /**
     * The show flag is passed through the presenter and comes back to onGroupVisibilityChanged or
     * onGroupChecked, where it decides whether the group is opened right away.
     */
    private fun saveGeoFence(show: Boolean) {
        if (geoFencesGroup != null) {
            presenter.saveGroup(geoFencesGroup!!, name, description, show, collectSelectedFenceIds());
            presenter.onAction("path_geofences_group_edit");
        } else {
            createGeoFenceGroup(show);
            presenter.onAction("geofencegroup_create");
        }
    }

    // Applies the current checkbox selection to the group's stored fence ids.
    private fun collectSelectedFenceIds(): List<Long> {
        // Only fences in the loaded list can change the result. For example, stored [1,2,9],
        // loaded ids 1,2,3 and selected [2,3] give [2,9,3]: 1 is removed, 3 is added and 9 is
        // kept. With no fences loaded, the stored ids come back unchanged.
        val result: MutableList<Long> = geoFencesGroup?.geoFencesIds?.toMutableList() ?: ArrayList();
        fences?.forEach {
            if (geoFencesGroup?.geoFencesIds?.firstOrNull { id -> id == it.id } != null && selectedIds.firstOrNull { id -> id == it.id } == null) {
                result.remove(it.id);
            } else if (geoFencesGroup?.geoFencesIds?.firstOrNull { id -> id == it.id } == null && selectedIds.firstOrNull { id -> id == it.id } != null) {
                result.add(it.id);
            }
        }
        return result;
    }

    private fun createGeoFenceGroup(show: Boolean) {
        presenter.createGroup(name, description, show, collectSelectedFenceIds());
    }

    /**
     * Records the flag even without a view. A new group always shows the save button.
     */
    private fun updateSaveButton(changed: Boolean) {
        this.changed = changed;
        if (view == null) {
            return;
        }
        setViewsVisible((changed || geoFencesGroup == null), binding.saveButton);
    }

    // Switches between the fence checklist and the group details.
    private fun setSelectionMode(selecting: Boolean) {
        if (view == null) {
            return;
        }
        binding.groupsRecycler.visibility = (if (selecting)View.VISIBLE else View.GONE);
        binding.scroll.visibility = (if (selecting)View.GONE else View.VISIBLE);
        if (selecting) {
            if (selectedIds.isNotEmpty()) {
                val saved: List<Long> = selectedIds.toList();
                // Back leaves the checklist and restores the selection held when it was opened,
                // then rebinds the checkboxes.
                binding.toolbar.setNavigationOnClickListener {
                    // submitGroups reseeds selectedIds from the group's stored ids, so the
                    // restored snapshot must be assigned after it.
                    adapter.submitGroups(fences ?: emptyList());
                    selectedIds = saved.toMutableList();
                    adapter.notifyDataSetChanged();
                    setSelectionMode(false);
                };
            } else {
                // When the checklist opened with nothing selected, back empties the selection
                // again after submitGroups reseeds it.
                binding.toolbar.setNavigationOnClickListener {
                    adapter.submitGroups(fences ?: emptyList());
                    selectedIds.clear();
                    adapter.notifyDataSetChanged();
                    setSelectionMode(false);
                };
            }
            binding.counterTextView.visibility = (if (selectedIds.isEmpty())View.GONE else View.VISIBLE);
            binding.counterTextView.text = selectedIds.size.toString();
            // In selection mode the save button confirms the checked fences and returns to the
            // details.
            binding.saveButton.setOnClickListener {
                resetSelectionView();
            };
            originalTitle = binding.toolbar.title.toString();
            binding.toolbar.setTitle(activity!!.getString(R.string.select_geofences));
        } else {
            binding.toolbar.setTitle(originalTitle);
            binding.counterTextView.visibility = View.GONE;
            binding.geoFencesTextView.binding.selectedGeoGroupsCounterTextView?.text = selectedIds.size.toString();
            binding.toolbar.setNavigationOnClickListener {
                activity?.onBackPressed();
            };
            binding.saveButton.setOnClickListener {
                saveGeoFence(false);
            };
        }
    }

    /**
     * Refreshes the geofence row's counter and subtitle from selectedIds. If the fence list
     * becomes empty while the checklist is showing, it leaves selection mode.
     */
    private fun refreshSubtitles() {
        if (view == null) {
            return;
        }
        binding.geoFencesTextView.visibility = (if (fences.isNullOrEmpty()) View.GONE else View.VISIBLE);
        binding.geoFencesTextView.binding.selectedGeoGroupsCounterTextView.text = selectedIds.size.toString();
        if (binding.counterTextView.visibility == View.VISIBLE) {
            binding.counterTextView.text = selectedIds.size.toString();
        }
        if (selectedIds.isNotEmpty()) {
            // Selected fence names are sorted and joined with commas, so picking "B" then "A"
            // shows "A, B".
            binding.geoFencesTextView.subtitle = (fences?.filter { selectedIds.any { id -> id == it.id } }?.sortedBy { it.name }?.joinToString(", ") {
                it.name
            } ?: "");
        } else {
            binding.geoFencesTextView.subtitle = (activity!!.getString(R.string.not_selected));
        }
        if (fences.isNullOrEmpty() && binding.groupsRecycler.visibility == View.VISIBLE) {
            setSelectionMode(false);
        }
    }

    private fun resetSelectionView() {
        // Updates the counter and subtitle before leaving selection mode, so the details show the
        // confirmed selection.
        refreshSubtitles();
        setSelectionMode(false);
    }

    fun setMapMoved(moved: Boolean) {
        this.mapMoved = moved;
    }

    /**
     * Forwards the loading state to the top controller of the map's child router, but only when
     * that controller is a LoadingView.
     */
    override fun setLoadingVisible(visible: Boolean) {
        if (view != null) {
            val childRouter: Router = getChildRouter(binding.mapContainer);
            if (childRouter.backstack.isNotEmpty() && childRouter.backstack.last().controller is LoadingView) {
                (childRouter.backstack.last().controller as LoadingView).setLoadingVisible(visible);
            }
        }
    }

    /**
     * When show is false, the success message carries an action that selects the group and closes
     * this screen. When show is true, both happen at once.
     */
    override fun onGroupVisibilityChanged(group: GeoFencesGroupModel, show: Boolean) {
        if (!show) {
            (activity!! as MainActivity).showSuccessMessageWithAction(resources!!.getString(R.string.successfully_updated)) {
                (targetController as? BaseGeoFencesPresenter<*, *, *>)?.onItemClick(group);
                router.popController(this@GeoFenceGroupFragment);
            };
        } else {
            (targetController as? BaseGeoFencesPresenter<*, *, *>)?.onItemClick(group);
            router.popController(this@GeoFenceGroupFragment);
        }
    }

    override fun onNameChanged(name: String) {
        if (view == null) {
            return;
        }
        // Compares before overwriting, so entering the same name leaves changed as it was.
        updateSaveButton(changed || this.name != name);
        this.name = name;
        binding.nameTextView.subtitle = (name);
    }

    private fun openFencePicker() {
        val pickerDialog: NameEditDialog<GeoFenceGroupFragment> = NameEditDialog(name, 4, this);
        // Pushed on this screen's router with fade transitions, so the dialog covers the details
        // instead of replacing them.
        router.pushController(RouterTransaction.with(pickerDialog).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)));
    }

    private fun openFenceEditor() {
        val detailsDialog: GeoFenceDescriptionFragment<GeoFenceGroupFragment> = GeoFenceDescriptionFragment(name, description, this, true);
        router.pushController(RouterTransaction.with(detailsDialog).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)));
    }

    override fun onLoadingChanged(loading: Boolean) {
        if (!loading) {
            (activity!! as MainActivity).showCriticalMessage(resources!!.getString(R.string.geofence_update_error), { });
        } else {
            router.popController(this);
        }
    }

    /**
     * Called after a group is created. When show is true, the new group is also opened through the
     * presenter before this screen closes.
     */
    override fun onGroupChecked(geoFence: GeoFencesGroupModel, show: Boolean) {
        // Does nothing when the activity is missing or is not MainActivity.
        val mainActivity: MainActivity = activity as? MainActivity ?: return;
        if (!show) {
            mainActivity.showSuccessMessageWithAction(resources!!.getString(R.string.successfully_created)) {
                (targetController as? BaseGeoFencesPresenter<*, *, *>)?.onItemClick(geoFence);
                router.popController(this@GeoFenceGroupFragment);
            };
        } else {
            (targetController as? BaseGeoFencesPresenter<*, *, *>)?.onItemClick(geoFence);
            presenter.openGroup(mainActivity, geoFence);
            router.popController(this@GeoFenceGroupFragment);
        }
    }

    override fun onSelectionChanged(lastPosition: Int) {
        this.lastPosition = lastPosition;
    }

    /**
     * Runs once the embedded map is ready. It enables dragging and buttons, hides the address,
     * pads the map by the panel height and applies mapBounds when one was given.
     */
    override fun onFinished() {
        if (view == null) {
            return;
        }
        unitMapController.setMapDragEnabled(true);
        unitMapController.setButtonsVisible(true);
        unitMapController.setAddressVisible(false);
        val bottom: Int = binding.slidingUpPanel.getBottom();
        unitMapController.setMapPadding(0, 0, 0, bottom - binding.slidingUpPanel.top);
        if (mapBounds != null) {
            unitMapController.setCameraPosition(mapBounds!!);
        }
    }

    override fun onItemsLoaded(data: List<GeoFenceItem>) {
        // submitGroups resets selectedIds to the stored ids, so each load replaces any unsaved
        // checkbox changes.
        this.fences = data;
        adapter.submitGroups(data);
        refreshSubtitles();
    }

    override fun onAttach(view: View) {
        // Runs only on the first attach. A new unnamed group opens the name dialog, and any other
        // case shows the save button.
        if (firstLoad) {
            if (geoFencesGroup == null && name.isEmpty()) {
                openFencePicker();
            } else {
                updateSaveButton(true);
            }
            firstLoad = false;
            setLoadingVisible(true);
        }
        presenter.toggleGroup(geoFencesGroup?.resourceId);
        if (geoFencesGroup != null && name.isEmpty()) {
            super.onAttach(view);
        }
        presenter.deleteGroup(geoFencesGroup?.resourceId);
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState);
        presenter.deleteGroup(geoFencesGroup?.resourceId);
        // Shows the map's loading indicator again after the view state is restored.
        setLoadingVisible(true);
    }

    /**
     * Called when a dialog is dismissed. It closes this screen only if no name exists yet, which
     * is the case for a new group dismissed before naming.
     */
    override fun cancel() {
        if (name.isEmpty()) {
            router.popController(this);
        }
    }

    override fun onDescriptionUpdated(description: String) {
        if (view == null) {
            return;
        }
        // Same change check as for the name, done before the stored description is replaced.
        updateSaveButton(changed || this.description != description);
        this.description = description;
        binding.descriptionTextView.subtitle = (if (description.isBlank()) resources?.getString(R.string.none) ?: "" else description);
        descriptionEdited = true;
    }

    /**
     * Checklist of loaded fences sorted by name. The checked state is read from and written to the
     * fragment's selectedIds.
     */
    inner class GroupAdapter: RecyclerView.Adapter<GroupAdapter.GroupViewHolder>() {

        private val mutableItems: ArrayList<GeoFenceItem> = ArrayList();

        private var items: List<GeoFenceItem> = emptyList();

        private val selectionListener: SelectionListener = SelectionListener();

        /**
         * Sorts by name and selects the stored group ids that appear in the data. For example,
         * stored [5,7] and loaded ids 5,6 select only [5].
         */
        fun submitGroups(internalItems: List<GeoFenceItem>) {
            val sortedItems: List<GeoFenceItem> = internalItems.sortedBy { it.name };
            val saved: List<GeoFenceItem> = sortedItems.filter {
                geoFencesGroup?.geoFencesIds?.firstOrNull { id -> id == it.id } != null
            };
            selectedIds = saved.map { it.id }.toMutableList();
            this.mutableItems.clear();
            this.mutableItems.addAll(sortedItems);
            this.items = sortedItems;
            notifyDataSetChanged();
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            val binding: CheckboxItemBinding = CheckboxItemBinding.inflate(LayoutInflater.from(parent.context), parent, false);
            return GroupViewHolder(binding);
        }

        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            holder.bind(items.get(position));
        }

        override fun getItemCount(): Int {
            return items.size;
        }

        inner class GroupViewHolder(itemBinding: CheckboxItemBinding): RecyclerView.ViewHolder(itemBinding.root) {

            private val itemBinding: CheckboxItemBinding;

            lateinit var item: GeoFenceItem;

            init {
                this.itemBinding = itemBinding;
                // The click listener is attached once per holder and looks up the item by adapter
                // position at click time, so recycled holders stay correct.
                itemBinding.root.setOnCheckableClickListener(CheckableClickListener());
            }

            fun bind(item: GeoFenceItem) {
                this.item = item;
                itemBinding.unitNameTextView.text = item.name;
                // Reads the checked state from selectedIds on every bind, so recycled rows show
                // the current selection.
                itemBinding.root.setChecked(selectedIds.contains(item.id));
            }

            private inner class CheckableClickListener: OnCheckableClickListener {
                override fun onCheckableClick(v: Checkable, checked: Boolean) {
                    selectionListener.onItemChecked(adapterPosition, checked);
                }
            }
        }

        inner class SelectionListener {

            /**
             * Updates selectedIds even without a view. The counter is only refreshed while the
             * view exists, and it hides when the selection is empty.
             */
            fun onItemChecked(position: Int, checked: Boolean) {
                val current: GeoFenceItem = items.get(position);
                if (checked) {
                    selectedIds.add(current.id);
                } else selectedIds.remove(current.id);
                if (view == null) {
                    return;
                }
                binding.counterTextView.visibility = (if (selectedIds.isEmpty())View.GONE else View.VISIBLE);
                binding.counterTextView.text = selectedIds.size.toString();
            }
        }
    }
}
