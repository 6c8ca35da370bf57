/*
 * Shows a unit's video files in selection mode and deletes the selected ones after the user
 * confirms. onCreateView wires the toolbar, select-all switch, delete button and FilesAdapter.
 * loadData and onLoadingChanged give the unit and list to the presenter, which calls back
 * showVideoFiles, showDeleteProgress and showDeleteError. The adapter reports the selection count,
 * which drives the counter and the delete icon. The confirmation dialog passes the adapter's items
 * to presenter.deleteFiles, which keeps only the selected ones.
 */
package videofiles.delete

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.evrizo.HandleBackAction
import app.model.UnitModel
import app.model.VideoFilesItem
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.ui.binding.VideoFilesDeleteBinding
import app.viewext.disableIcon
import app.viewext.enableIcon
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jalberix.wialon.presentation.video.pelveto.files.FilesAdapter
import com.jalberix.wialon_local_1504.R

class VideoFilesFragment(
    private var unitModel: UnitModel?,
    private var videoItemList: List<VideoFilesItem>?
) :
    ViewStateFragment<VideoFilesView2, VideoFilesPresenter, VideoFilesState>(),
    VideoFilesView2 {

    /**
     * Only the unit comes from the bundle, so videoItemList is null. The presenter then receives a
     * null list, and select-all has nothing to toggle.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel, null)

    init {
        // The unit is stored under the same "unit" key the Bundle constructor reads, so a fragment
        // rebuilt from its arguments gets the unit back.
        requireArguments().putParcelable("unit", unitModel)
    }

    private var filesAdapter: FilesAdapter? = null
    private var dialog: AlertDialog? = null

    private lateinit var binding: VideoFilesDeleteBinding

    override fun showVideoFiles(list: List<VideoFilesItem>?) {
        // Presenter callbacks can arrive when no view exists. Reading binding before onCreateView
        // would throw, because it is an uninitialized lateinit.
        if (view == null) {
            return
        }
        // A null or empty list, for example after every file was deleted, hides select-all and
        // delete and shows the no-data text.
        binding.selectAll.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.noDataTextView.visibility = if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.deleteSelected.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A null list only changes visibility; the adapter keeps its previous items.
        list?.let { filesAdapter?.submitItems(it) }
    }

    override fun showDeleteProgress(visible: Boolean) {
        if (view == null) {
            return
        }
        binding.deleteFilesProgressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showDeleteError() {
        showMessage(getStringOrEmpty(R.string.something_went_wrong_try_again))
    }

    override fun onLoadingChanged(loading: Boolean) {
        // The unit is re-attached on every loading change, whatever the flag.
        unitModel?.let { presenter.attachUnit(it, videoItemList) }
    }

    override fun createState(): VideoFilesState {
        return VideoFilesState()
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
    }

    override fun loadData() {
        unitModel?.let { presenter.attachUnit(it, videoItemList) }
    }

    override fun onViewCreated(view: View) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = VideoFilesDeleteBinding.inflate(inflater, container, false)
        binding.let { binding ->
            binding.toolbar.setNavigationOnClickListener {
                activity?.onBackPressed()
                activity?.dispatchEvent(HandleBackAction)
            }
            binding.toolbar.title = unitModel?.name
            // Delete stays disabled until the adapter reports a count above zero.
            binding.deleteSelected.disableIcon()
            binding.deleteSelected.setOnClickListener {
                showDeleteConfirmation()
            }
            // The fragment's own list is rewritten and resubmitted, not the adapter's filtered
            // items.
            binding.selectAll.setOnCheckedChangeListener { buttonView, isChecked ->
                videoItemList?.let {
                    it.forEach { videoFilesItem ->
                        videoFilesItem.isSelected = isChecked
                    }
                    filesAdapter?.submitItems(it)
                }
            }
            filesAdapter =
                FilesAdapter(binding.filesRecycler, ItemClickListener(), {
                    binding.updateSelectionCount(it)
                })

            filesAdapter?.selectionMode = true
            val layoutManager = LinearLayoutManager(binding.filesRecycler.context)
            binding.filesRecycler.layoutManager = layoutManager
            binding.filesRecycler.adapter = filesAdapter

            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
                applyWindowInsets(view, windowInsets)
            }
            return binding.root
        }
    }

    /**
     * The bottom margin is set to the navigation-bar inset. The insets are returned unconsumed so
     * dispatch goes on. The cast fails if the root's parent uses params without margins.
     */
    private fun applyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = insets.bottom
        view.layoutParams = layoutParams
        return windowInsets
    }

    /**
     * A count of 3 shows "3" and enables delete; a count of 0 hides the counter and disables
     * delete.
     */
    private fun VideoFilesDeleteBinding.updateSelectionCount(count: Int) {
        selectedCount.visibility = if (count > 0) View.VISIBLE else View.GONE
        selectedCount.text = count.toString()
        if (count > 0) {
            deleteSelected.enableIcon()
        } else {
            deleteSelected.disableIcon()
        }
    }

    override fun onDestroyView(view: View) {
        // The dialog is dismissed so it does not outlive the view it was built for.
        dialog?.dismiss()
        super.onDestroyView(view)
    }

    override fun createPresenter(): VideoFilesPresenter {
        return mainActivityHolder.getVideoFilesPresenter()
    }

    private class ItemClickListener : app.list.ItemClickListener<VideoFilesItem> {
        override fun onItemClick(item: VideoFilesItem, view: View, position: Int) {
        }
    }

    private fun showDeleteConfirmation() {
        // The activity is the dialog context; without one, nothing is shown.
        val message = activity ?: return
        // This local shadows the field: it holds the adapter's filtered items. An empty or null
        // result shows no dialog.
        val videoItemList = filesAdapter?.filteredItems
        if (videoItemList.isNullOrEmpty()) {
            return
        }
        val videoFilesItem = videoItemList.filter { it.isSelected }
        // Exactly one selected file picks the singular text; zero or several pick the plural.
        val messageText = if (videoFilesItem.size == 1) {
            getStringOrEmpty(R.string.question_delete_video_file)
        } else {
            getStringOrEmpty(R.string.question_delete_video_files)
        }

        dialog = MaterialAlertDialogBuilder(message)
            .setMessage(messageText)
            .setNegativeButton(getStringOrEmpty(R.string.cancel)) { dialog, _ ->
            }
            .setPositiveButton(getStringOrEmpty(R.string.delete)) { dialog, _ ->
                presenter.deleteFiles(videoItemList)
            }
            .show()
    }
}
