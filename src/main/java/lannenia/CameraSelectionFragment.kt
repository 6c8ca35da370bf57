/*
 * Shows a screen that lets the user tick which of sixteen cameras are available, working on a copy
 * of the given camera settings. The adapter builds one checkbox row per camera id and toggles the
 * copy when a checkbox is clicked. When the screen detaches, the edited settings go to the target
 * controller, which must implement the listener interface. The sixteen rows are fixed by a
 * constant and do not depend on how many cameras the settings hold.
 */
package lannenia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.BaseFragment
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon_local_1504.R
import app.ui.binding.CameraVisibilityItemBinding
import app.ui.binding.CamerasVisibilityBinding

internal class CameraSelectionFragment<T : Controller> : BaseFragment where T : CameraSelectionFragment.CameraSelectionListener {
    /**
     * Defaults to an empty list; both constructors replace it.
     */
    private var cameras = VideoSettings(mutableListOf())
    private lateinit var binding: CamerasVisibilityBinding

    interface CameraSelectionListener {
        fun onCamerasChanged(cameras: VideoSettings)
    }

    constructor(cameras: VideoSettings, listener: T) : super() {
        // Edit a copy; the original camera list is what goes into the arguments
        this.cameras = VideoSettings(cameras.cameras.map { it.copy() }.toMutableList())
        // The arguments keep the unedited list, so an instance rebuilt from them through the
        // Bundle constructor starts from the original cameras and not from the edits.
        args.putParcelable(ARGS_CAMERAS, cameras)
        // This stored controller is the one told about changes in onDetach.
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        // If the Bundle has no cameras, the screen starts with an empty list, and every row shows
        // unchecked.
        cameras = args.getParcelable(ARGS_CAMERAS) ?: VideoSettings(mutableListOf())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = CamerasVisibilityBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener {
            onBackClicked(it)
        }
        val recyclerView = binding.camerasRecyclerView
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.itemAnimator = null
        val context = binding.root.context
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = CameraAdapter()
        // View type 0 is the only type this adapter uses, so the pool may keep every row for
        // reuse.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, this::applyWindowInsets)
        return binding.root
    }

    /**
     * Reports to the target controller only if it implements CameraSelectionListener, otherwise
     * nothing is sent. Runs as the screen leaves, so the target gets the edited list.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        (targetController as? CameraSelectionListener)?.onCamerasChanged(cameras)
    }

    private fun onBackClicked(view: View) {
        activity!!.onBackPressed()
    }

    /**
     * Sets the root's top and bottom margins from the system window insets, then consumes them so
     * descendants do not apply them again.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = insets.systemWindowInsetBottom
            topMargin = insets.systemWindowInsetTop
        }
        return insets.consumeSystemWindowInsets()
    }

    inner class CameraAdapter : RecyclerView.Adapter<CameraAdapter.CameraViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder {
            return CameraViewHolder(CameraVisibilityItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
            holder.bind(position)
        }

        /**
         * Always sixteen rows, even when the settings list has more or fewer cameras.
         */
        override fun getItemCount(): Int = VIDEO_CAMERAS_COUNT

        inner class CameraViewHolder(private val binding: CameraVisibilityItemBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(position: Int) {
                // Positions are zero-based and ids one-based, so position 0 is camera 1 and
                // position 15 is camera 16.
                val cameraId = position + CAMERA_ID_OFFSET
                val name = binding.root.context.getString(R.string.cam)
                binding.unitNameTextView.text = "$name $cameraId"
                val camera = cameras.cameras.firstOrNull { it.id == cameraId }
                // A camera id that is not in the list shows as unchecked.
                binding.checkBox.isChecked = camera?.isAvailable ?: false
                binding.checkBox.setOnClickListener {
                    // The camera is looked up again on each click rather than captured at bind
                    // time, so repeated clicks see the state left by the previous one.
                    if(cameras.cameras.firstOrNull { it.id == cameraId }?.isAvailable == true) {
                        cameras.deselectCamera(cameraId)
                    } else {
                        cameras.selectCamera(cameraId)
                    }
                }
            }
        }
    }

    companion object {
        private const val ARGS_CAMERAS = "cameras"
        private const val VIDEO_CAMERAS_COUNT = 16
        private const val CAMERA_ID_OFFSET = 1
    }
}
