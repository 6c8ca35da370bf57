/*
 * Shows one notification's details over an embedded map. The first constructor stores the values
 * and copies them into the args bundle, so the Bundle constructor can rebuild the controller from
 * them. onCreateView fills the bottom sheet, places a map controller tagged MAP_TAG in a child
 * router and registers this controller as its map-ready listener. When the map calls onFinished, a
 * marker is built from lat/lon, then shown and centered, and the progress bar turned on in
 * onChangeStarted is hidden. Long presses copy the message, and sliding the sheet fades in a
 * background unless the message is short.
 */
package app.notification2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.list.dpToPx
import app.list.enablePhoneLinks
import app.list.hide
import app.list.setInvisible
import app.list.setViewsVisible
import app.list.show
import app.map.entities.EventMarker
import app.ui.binding.NotificationDetailsMapBinding
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.UnitEvent
import app.navigation.BaseMvpView
import app.navigation.ViewStateFragment
import app.map.MapController as BaseMapController
import app.map.ClusterUnitsFragment
import app.map.FinishedListener
import app.map.ResultListener

class NotificationController : ViewStateFragment<NotificationView, NotificationPresenter, NotificationViewState>,
    NotificationView, FinishedListener, ResultListener, ClusterUnitsFragment.UnitSelectListener {
    /**
     * These fields are set by either constructor and read later by onCreateView and onFinished.
     */
    private var unitId: Long = 0
    private var unitName: String? = null
    private var lat = 0.0
    private var lon = 0.0
    private var notificationName: String? = null
    private var text: String? = null
    private var formattedTime: String? = null
    private var iconUrl: String? = null
    private lateinit var binding: NotificationDetailsMapBinding
    private lateinit var notificationMapController: BaseMapController
    private var currentMarker: EventMarker? = null

    // True when the message fits in three lines, so the sheet handle is hidden
    var isSingleLine: Boolean = false
        private set

    constructor(
        unitId: Long, unitName: String?, lat: Double, lon: Double,
        notificationName: String?, text: String?, formattedTime: String?, iconUrl: String?
    ) : super() {
        this.unitId = unitId
        this.unitName = unitName
        this.lat = lat
        this.lon = lon
        this.notificationName = notificationName
        this.text = text
        this.formattedTime = formattedTime
        this.iconUrl = iconUrl

        // These keys must match the ones read in the Bundle constructor; a key that differs comes
        // back as 0, 0.0 or null.
        args.putLong("UnitId", this.unitId)
        args.putString("UnitName", this.unitName)
        args.putDouble("lat", this.lat)
        args.putDouble("lon", this.lon)
        args.putString("notificationName", this.notificationName)
        args.putString("text", this.text)
        args.putString("formattedTime", this.formattedTime)
        args.putString("iconUrl", this.iconUrl)
    }

    /**
     * Rebuilds the controller from saved args by delegating to the main constructor, which writes
     * the same values back into args.
     */
    constructor(args: Bundle) : this(
        args.getLong("UnitId"), args.getString("UnitName"),
        args.getDouble("lat"), args.getDouble("lon"), args.getString("notificationName"),
        args.getString("text"), args.getString("formattedTime"), args.getString("iconUrl")
    )

    override fun createPresenter(): NotificationPresenter {
        return mainActivityHolder.notificationPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        binding = NotificationDetailsMapBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener(::onBackClicked)
        binding.messageTextView.text = text
        binding.timeTextView.text = formattedTime
        binding.notificationTypeTextView.text = notificationName
        binding.titleTextView.text = unitName
        binding.notificationImageView.iconUrl = iconUrl
        binding.toolbar.title = notificationName

        binding.messageTextView.enablePhoneLinks()

        // lineCount is only known after the text view has been laid out, so the check is posted to
        // run after layout.
        binding.messageTextView.post {
            updateHandleVisibility()
        }

        // The map root is added only once; when the view is recreated, the router keeps its
        // existing map controller and setPopsLastView(false) stops that last controller from being
        // popped.
        val router = getChildRouter(binding.mapContainer).setPopsLastView(false)
        if (!router.hasRootController()) {
            val transaction = RouterTransaction
                .with(BaseMapController(true))
                .tag(MAP_TAG)
            router.setRoot(transaction)
        }

        // Finding the controller by tag works whether it was just added or already present in the
        // router.
        notificationMapController = router.getControllerWithTag(MAP_TAG) as BaseMapController
        notificationMapController.unitClusterListener = this
        notificationMapController.setMapReadyListener(this)
        // Shared by the two message listeners below: a long press sets it, and the following
        // finger-up copies the text and clears it.
        var touched = false

        // Before onFinished creates the marker, currentMarker is null and a tap does nothing.
        binding.bottomSheet.setOnClickListener {
            currentMarker?.let(notificationMapController::centerOnEventMarker)
        }
        binding.bottomSheet.setOnLongClickListener {
            copyToClipboard(text ?: "", notificationName ?: "")
            return@setOnLongClickListener true
        }
        // Returning false leaves the long click unconsumed, so the text view's own handling is not
        // cut short.
        binding.messageTextView.setOnLongClickListener {
            touched = true
            false
        }
        // After a long press the text is copied once the finger is lifted
        binding.messageTextView.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP && touched) {
                copyToClipboard(text ?: "", notificationName ?: "")
                touched = false
                return@setOnTouchListener true
            }
            // A new press clears any flag left by an earlier gesture, so a later plain tap does
            // not copy.
            if (event.action == MotionEvent.ACTION_DOWN) {
                touched = false
            }
            // All other events go to the view's own handler, so phone links and long presses keep
            // working.
            return@setOnTouchListener view.onTouchEvent(event)
        }
        // Tapping the faded background collapses the sheet, which also fades the background out
        // through onSlide.
        binding.clickableBackground.setOnClickListener {
            val sheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        val bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) = Unit

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Short messages never show the background. Otherwise an offset of 0 (collapsed)
                // hides it, and for example an offset of 0.5 shows it at half opacity.
                if (isSingleLine) return
                val binding = this@NotificationController.binding.clickableBackground
                if (slideOffset == 0f) {
                    binding.hide()
                } else {
                    binding.show()
                    binding.alpha = slideOffset
                }
            }
        })

        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyInsets)
        return binding.root
    }

    /**
     * The system bar insets become the root's top and bottom margins, and the insets are consumed
     * so child views do not apply them again.
     */
    private fun applyInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = insets.systemWindowInsetBottom
        params.topMargin = insets.systemWindowInsetTop
        return insets.consumeSystemWindowInsets()
    }

    override fun onFinished() {
        // Reserves 152dp at the bottom of the map, so centering keeps the marker above that strip.
        notificationMapController.setMapPadding(0, 0, 0, dpToPx(152f))
        notificationMapController.setMapDragEnabled(true)
        notificationMapController.setAddressVisible(false)
        notificationMapController.setButtonsVisible(true)

        // A one-point event at the notification's coordinates, used only to get a marker from the
        // map controller.
        val unitEvent = UnitEvent(
            from = Point(-1, lat, lon), latitude = lat, longitude = lon,
            type = 4
        )
        // createEventMarker may return null; then no marker is shown, but the progress bar is
        // still hidden.
        currentMarker = notificationMapController.createEventMarker(unitEvent)
        currentMarker?.let {
            notificationMapController.showEventMarker(it)
            notificationMapController.centerOnEventMarker(it)
        }

        setProgressVisible(false)
    }

    override fun unitSelected(unitId: Long?, unitName: String) {
    }

    override fun onResult(result: Any?) {
    }

    override fun onDismiss() {
    }

    fun setProgressVisible(visible: Boolean) {
        setViewsVisible(visible, binding.progressBar)
    }

    override fun setErrorVisible(visible: Boolean) {
        super<NotificationView>.setErrorVisible(visible)
    }

    override fun showEmpty() {
        super<NotificationView>.showEmpty()
    }

    /**
     * Loading is forwarded to the top controller of the map router if it is a BaseMvpView. The
     * early return avoids touching binding while no view exists.
     */
    override fun setLoadingVisible(visible: Boolean) {
        if (view == null) {
            return
        }
        val router = getChildRouter(binding.mapContainer)
        if (router.backstack.isNotEmpty()) {
            val controller = router.backstack.last()?.controller as? BaseMvpView
            controller?.setLoadingVisible(visible)
        }
    }

    override fun onDetach(view: View) {
    }

    override fun createViewState(): NotificationViewState {
        return NotificationViewState()
    }

    /**
     * The progress bar is shown only when this controller is pushed in, and onFinished hides it
     * again.
     */
    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeStarted(changeHandler, changeType)
        if (changeType == ControllerChangeType.PUSH_ENTER) {
            setProgressVisible(true)
        }
    }

    private fun updateHandleVisibility() {
        // For example, a two-line message hides the handle and sets isSingleLine, so onSlide then
        // ignores sheet movement.
        if (binding.messageTextView.lineCount <= 3) {
            binding.handle.setInvisible()
            isSingleLine = true
        } else {
            isSingleLine = false
        }
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    companion object {
        /**
         * The tag used to find the map controller inside the child router.
         */
        const val MAP_TAG = "BASE_MAP1"

    }
}
