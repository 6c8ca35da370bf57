package geofence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import app.geofence.ui.BaseGeoFencesPresenter
import app.list.dpToPx
import app.list.getColorCompat
import app.list.setViewsVisible
import app.map.CameraPosition2
import app.model.GeoFenceItem
import app.navigation.BaseMvpFragment
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import kotlin.math.cos
import kotlin.math.pow

/**
 * Creates, edits or copies one geofence: its name, description, colour and the zoom range in which
 * the map draws it. Without an item it creates a circle around the camera position it was opened
 * with; with an item it edits that geofence (editMode) or saves a copy of it. The geofence's
 * points stay as they were loaded and go back with the save.
 */
class GeoFenceEditFragment : BaseMvpFragment<GeoFenceView, GeoFencePresenter>, GeoFenceView,
    VisibilityRangeFragment.VisibilityRangeListener {

    private val geoFenceItem: GeoFenceItem?
    private var canCrudNotification = false
    private var editMode = false
    private var cameraPosition: CameraPosition2? = null
    private var permanentChange = false
    private var creation = false

    /** The loaded geofence; null while loading and for a new one. */
    private var geoFence: GeoFenceDetails? = null
    private var resourceGroups: List<GeoFencesGroup>? = null
    private var name = ""
    private var description = ""
    private var color: Int? = null
    private var minZoom = VisibilityRangeFragment.MIN_ZOOM
    private var maxZoom = VisibilityRangeFragment.MAX_ZOOM
    private var measure = 0
    private var address: String? = null
    private var loadRequested = false

    private lateinit var binding: FragmentGeofenceEditBinding

    constructor(
        listener: BaseGeoFencesPresenter<*, *, *>?,
        geoFenceItem: GeoFenceItem?,
        canCrudNotification: Boolean,
        editMode: Boolean,
        cameraPosition: CameraPosition2?,
        permanentChange: Boolean,
        creation: Boolean
    ) : super() {
        listener?.let { targetController = it }
        this.geoFenceItem = geoFenceItem
        this.canCrudNotification = canCrudNotification
        this.editMode = editMode
        this.cameraPosition = cameraPosition
        this.permanentChange = permanentChange
        this.creation = creation
        // The camera is kept as its two coordinates and zoom, so a recreated screen still has the
        // centre of a new geofence.
        args.putParcelable(ARG_ITEM, geoFenceItem)
        args.putBoolean(ARG_CAN_CRUD_NOTIFICATION, canCrudNotification)
        args.putBoolean(ARG_EDIT_MODE, editMode)
        args.putBoolean(ARG_PERMANENT_CHANGE, permanentChange)
        args.putBoolean(ARG_CREATION, creation)
        cameraPosition?.let {
            args.putDouble(ARG_LATITUDE, it.latitude)
            args.putDouble(ARG_LONGITUDE, it.longitude)
            args.putFloat(ARG_ZOOM, it.zoom)
        }
    }

    constructor(args: Bundle) : super(args) {
        this.geoFenceItem = args.getParcelable(ARG_ITEM)
        this.canCrudNotification = args.getBoolean(ARG_CAN_CRUD_NOTIFICATION)
        this.editMode = args.getBoolean(ARG_EDIT_MODE)
        this.permanentChange = args.getBoolean(ARG_PERMANENT_CHANGE)
        this.creation = args.getBoolean(ARG_CREATION)
        if (args.containsKey(ARG_LATITUDE)) {
            this.cameraPosition = CameraPosition2(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE), args.getFloat(ARG_ZOOM))
        }
    }

    override fun createPresenter(): GeoFencePresenter = mainActivityHolder.geoFenceDetailsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = FragmentGeofenceEditBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.toolbar.setTitle(
            when {
                geoFenceItem == null -> R.string.geoedit_new_geofence
                editMode -> R.string.geoedit_edit_geofence
                else -> R.string.geoedit_copy_geofence
            }
        )
        binding.toolbar.subtitle = address
        binding.nameEditText.setText(name)
        binding.descriptionEditText.setText(description)
        binding.nameEditText.doAfterTextChanged { name = it?.toString() ?: "" }
        binding.descriptionEditText.doAfterTextChanged { description = it?.toString() ?: "" }
        binding.colorSelector.onColorChangedListener = IntSelectionListener { color = it }
        // The selector matches opaque colours only; the stored colour has its alpha halved.
        binding.colorSelector.selectColor((color ?: binding.root.context.getColorCompat(R.color.color_selector_blue)) or OPAQUE)
        binding.visibilityRangeTextView.setOnClickListener {
            presenter.showVisibilityDialog(minZoom, maxZoom, this)
        }
        // A notification needs a saved geofence, so the row is only there when editing one.
        setViewsVisible(canCrudNotification && editMode && geoFenceItem != null, binding.notificationTextView)
        binding.notificationTextView.setOnClickListener {
            val activity = activity
            if (activity != null && geoFenceItem != null) presenter.createNotification(activity, geoFenceItem)
        }
        binding.saveButton.setOnClickListener { save() }
        refreshShape()
        refreshVisibilityRange()
        // While an existing geofence loads there is nothing to save yet.
        binding.saveButton.isEnabled = geoFenceItem == null || geoFence != null
        return binding.root
    }

    override fun onViewAttached(view: View) {
        // Loads once; a return from the visibility range screen keeps the values being edited.
        if (loadRequested) return
        loadRequested = true
        if (geoFenceItem != null) {
            presenter.loadGeoFence(geoFenceItem)
        } else {
            presenter.loadMeasureSystem(null)
            val center = newGeoFencePoint()
            presenter.onPointSelected(center.y, center.x)
        }
    }

    private fun save() {
        app.list.hideKeyboard(activity)
        if (name.isBlank()) {
            (activity as? MainActivity)?.showError(getStringOrEmpty(R.string.geoedit_name_required))
            return
        }
        val loaded = geoFence
        val notifyList = targetController != null
        when {
            geoFenceItem == null ->
                presenter.createGeoFence(name, description, minZoom, maxZoom, color ?: defaultColor(), newGeoFencePoint(), notifyList, null)
            loaded == null -> return
            editMode ->
                presenter.updateGeoFence(loaded, name, description, minZoom, maxZoom, loaded.type ?: CIRCLE,
                    loaded.icon, color, null, notifyList, null)
            else -> presenter.saveCopy(copyOf(loaded))
        }
        binding.saveButton.isEnabled = false
    }

    /** The loaded geofence under the values entered here, with its own points and shape. */
    private fun copyOf(loaded: GeoFenceDetails): GeoFenceDetails =
        GeoFenceDetails(loaded.resourceId, loaded.geoFenceId, name, color ?: loaded.color, loaded.area, minZoom, maxZoom,
            loaded.perimeter, description, null).apply {
            points = loaded.points
            type = loaded.type
            flags = loaded.flags
            wParam = loaded.wParam
            icon = loaded.icon
        }

    /**
     * A new geofence is a circle at the camera's centre whose radius is the circle drawn over the
     * map (CircleGeoFence's default) at the camera's zoom.
     */
    private fun newGeoFencePoint(): GeoFencePoint {
        val camera = cameraPosition ?: CameraPosition2(zoom = DEFAULT_ZOOM)
        val metersPerPixel = EQUATOR_METERS_PER_PIXEL * cos(Math.toRadians(camera.latitude)) / 2.0.pow(camera.zoom.toDouble())
        val radius = (dpToPx(180f) / 2f * metersPerPixel).toLong().coerceAtLeast(1L)
        return GeoFencePoint(camera.longitude, camera.latitude, radius)
    }

    private fun defaultColor(): Int =
        (activity?.getColorCompat(R.color.color_selector_blue) ?: OPAQUE) and 0x80FFFFFF.toInt()

    private fun refreshShape() {
        if (view == null) return
        val type = geoFence?.type ?: if (geoFenceItem == null) CIRCLE else geoFenceItem.type
        val radius = geoFence?.points?.firstOrNull()?.radius ?: if (geoFenceItem == null) newGeoFencePoint().radius else null
        binding.shapeTypeTextView.text = when (type) {
            1 -> getStringOrEmpty(R.string.geoedit_shape_line)
            CIRCLE -> when {
                radius == null -> getStringOrEmpty(R.string.geoedit_shape_circle)
                // Any measure other than 0 (metric) shows feet.
                measure == 0 -> resources?.getString(R.string.geoedit_shape_circle_radius_m, radius.toInt()) ?: ""
                else -> resources?.getString(R.string.geoedit_shape_circle_radius_ft, (radius * FEET_PER_METER).toInt()) ?: ""
            }
            else -> getStringOrEmpty(R.string.geoedit_shape_polygon)
        }
    }

    private fun refreshVisibilityRange() {
        if (view == null) return
        binding.visibilityRangeTextView.text = resources?.getString(R.string.geoedit_visibility_range_value, minZoom, maxZoom) ?: ""
    }

    override fun onVisibilityRangeSelected(minZoom: Int, maxZoom: Int) {
        this.minZoom = minZoom
        this.maxZoom = maxZoom
        refreshVisibilityRange()
    }

    override fun showGeoFence(geoFence: GeoFenceDetails) {
        this.geoFence = geoFence
        name = geoFence.name
        description = geoFence.description
        color = geoFence.color
        minZoom = geoFence.minVisibleZoom ?: VisibilityRangeFragment.MIN_ZOOM
        maxZoom = geoFence.maxVisibleZoom ?: VisibilityRangeFragment.MAX_ZOOM
        measure = geoFence.measure
        if (view == null) return
        binding.nameEditText.setText(name)
        binding.descriptionEditText.setText(description)
        color?.let { binding.colorSelector.selectColor(it or OPAQUE) }
        binding.saveButton.isEnabled = true
        refreshShape()
        refreshVisibilityRange()
    }

    override fun showLoadError() {
        (activity as? MainActivity)?.showCriticalMessage(getStringOrEmpty(R.string.geoedit_load_error)) {
            router.popController(this)
        }
    }

    override fun showGroups(groups: List<GeoFencesGroup>) {
        resourceGroups = groups
    }

    override fun showAddress(address: String) {
        this.address = address
        if (view != null) binding.toolbar.subtitle = address
    }

    override fun showMeasureSystem(measure: Int) {
        this.measure = measure
        refreshShape()
    }

    override fun showCreated(geoFence: GeoFenceItem, notifyList: Boolean) {
        onSaved(geoFence, notifyList, R.string.geoedit_created)
    }

    override fun showSaved(geoFence: GeoFenceItem, notifyList: Boolean) {
        onSaved(geoFence, notifyList, R.string.geoedit_updated)
    }

    override fun showCopied(geoFence: GeoFenceItem) {
        onSaved(geoFence, targetController != null, R.string.geoedit_copied)
    }

    override fun showSaveFailed(notifyList: Boolean) {
        onSaveFailed()
    }

    override fun showCopyFailed() {
        onSaveFailed()
    }

    /** Tells the list the geofence came from (so it selects it) and closes the editor. */
    private fun onSaved(item: GeoFenceItem, notifyList: Boolean, messageRes: Int) {
        if (notifyList) (targetController as? BaseGeoFencesPresenter<*, *, *>)?.onGeofenceAction(item)
        (activity as? MainActivity)?.showSuccessMessage(getStringOrEmpty(messageRes))
        router.popController(this)
    }

    /** The editor stays open with its values, so the save can be tried again. */
    private fun onSaveFailed() {
        if (view != null) binding.saveButton.isEnabled = true
        (activity as? MainActivity)?.showCriticalMessage(getStringOrEmpty(R.string.geoedit_save_error)) { }
    }

    companion object {
        /** The server's shape code of a circle (1 line, 2 polygon). */
        private const val CIRCLE = 3
        private const val OPAQUE = 0xFF000000.toInt()
        /** Metres per pixel at zoom 0 on the equator of the Web Mercator map. */
        private const val EQUATOR_METERS_PER_PIXEL = 156543.03392
        private const val FEET_PER_METER = 3.28084
        /** Zoom of a new geofence's circle when the editor was opened without a camera position. */
        private const val DEFAULT_ZOOM = 15f
        private const val ARG_ITEM = ".geo_fence_item"
        private const val ARG_CAN_CRUD_NOTIFICATION = ".can_crud_notification"
        private const val ARG_EDIT_MODE = ".edit_mode"
        private const val ARG_PERMANENT_CHANGE = ".permanent_change"
        private const val ARG_CREATION = ".creation"
        private const val ARG_LATITUDE = ".latitude"
        private const val ARG_LONGITUDE = ".longitude"
        private const val ARG_ZOOM = ".zoom"
    }
}
