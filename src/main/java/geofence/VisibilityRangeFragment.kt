package geofence

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.BaseFragment
import com.bluelinelabs.conductor.Controller

/**
 * Picks the map zoom range in which a geofence is drawn. Done hands the range to the target
 * controller (the listener) and closes the screen; back closes it without a change.
 */
class VisibilityRangeFragment<T> : BaseFragment where T : Controller, T : VisibilityRangeFragment.VisibilityRangeListener {

    private var minZoom: Int = MIN_ZOOM
    private var maxZoom: Int = MAX_ZOOM

    private lateinit var binding: FragmentVisibilityRangeBinding

    constructor(minZoom: Int, maxZoom: Int, listener: T) : super() {
        setRange(minZoom, maxZoom)
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        setRange(args.getInt(ARG_MIN_ZOOM, MIN_ZOOM), args.getInt(ARG_MAX_ZOOM, MAX_ZOOM))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = FragmentVisibilityRangeBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { router.popController(this) }
        binding.minZoomPicker.minValue = MIN_ZOOM
        binding.minZoomPicker.maxValue = MAX_ZOOM
        binding.minZoomPicker.value = minZoom
        binding.maxZoomPicker.minValue = MIN_ZOOM
        binding.maxZoomPicker.maxValue = MAX_ZOOM
        binding.maxZoomPicker.value = maxZoom
        // The two ends may not cross: moving one past the other drags the other along.
        binding.minZoomPicker.setOnValueChangedListener { _, _, value ->
            setRange(value, maxOf(value, maxZoom))
            binding.maxZoomPicker.value = maxZoom
        }
        binding.maxZoomPicker.setOnValueChangedListener { _, _, value ->
            setRange(minOf(value, minZoom), value)
            binding.minZoomPicker.value = minZoom
        }
        binding.doneButton.setOnClickListener {
            (targetController as? VisibilityRangeListener)?.onVisibilityRangeSelected(minZoom, maxZoom)
            router.popController(this)
        }
        return binding.root
    }

    /** Keeps the range inside the map's zoom levels and writes it into the arguments. */
    private fun setRange(minZoom: Int, maxZoom: Int) {
        this.minZoom = minZoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
        this.maxZoom = maxZoom.coerceIn(this.minZoom, MAX_ZOOM)
        args.putInt(ARG_MIN_ZOOM, this.minZoom)
        args.putInt(ARG_MAX_ZOOM, this.maxZoom)
    }

    interface VisibilityRangeListener {
        fun onVisibilityRangeSelected(minZoom: Int, maxZoom: Int)
    }

    companion object {
        /** The zoom levels a geofence's visibility range may take (the server's defaults). */
        const val MIN_ZOOM = 1
        const val MAX_ZOOM = 19
        private const val ARG_MIN_ZOOM = ".min_zoom"
        private const val ARG_MAX_ZOOM = ".max_zoom"
    }
}
