/*
 * Binds unit models to list rows that show a name, an icon and a count of selected cameras, and
 * forwards row taps to the given click listener. Filtering comes from FilterableAdapter. When it
 * reports a filtered size, the adapter passes that size to a single position listener, which the
 * fragment uses to show or hide its empty-list text.
 */
package app.welmerix

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.list.FilterableAdapter
import app.list.ItemBinder
import app.list.ItemClickListener
import app.list.getDimensionPx
import app.model.UnitModel
import app.ui.binding.VideoUnitItemBinding
import com.jalberix.wialon_local_1504.R

class VideoUnitsAdapter(
  private val onItemClickListener: ItemClickListener<UnitModel>
): FilterableAdapter<VideoUnitsAdapter.UnitViewHolder, UnitModel>(), Filterable {
  /**
   * Defaults to a no-op, so counts reported before setPositionListener runs are dropped; a later
   * call replaces the earlier listener.
   */
  private var positionListener: (Int) -> Unit = {}

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
    val binding = VideoUnitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return UnitViewHolder(binding, onItemClickListener)
  }

  override fun notifyFilteredCount(size: Int) {
    dispatchFilteredCount(size)
  }

  fun dispatchFilteredCount(size: Int) {
    positionListener(size)
  }

  fun setPositionListener(listener: (Int) -> Unit) {
    this.positionListener = listener
  }

  inner class UnitViewHolder(
    private val binding: VideoUnitItemBinding,
    listener: ItemClickListener<UnitModel>?
  ): RecyclerView.ViewHolder(binding.root), ItemBinder<UnitModel> {
    private var model: UnitModel? = null

    init {
      // The tap always reports position 0, not the row's adapter position, and needs bind to have
      // set model first, since model!! throws on null.
      binding.root.setOnClickListener { view ->
        listener?.onItemClick(model!!, view, 0)
      }
    }

    override fun bind(model: UnitModel, index: Int) {
      this.model = model

      with(binding) {
        unitNameTextView.text = model.name

        // The icon is requested at the pixel size of the list item dimension, with the default car
        // drawable passed alongside the URL.
        unitIconImageView.loadIcon(
          model.iconUrl,
          R.drawable.ic_car_default,
          getDimensionPx(binding.root.context, R.dimen.default_video_unit_list_item_image_size)
        )

        // When videoSettings is null, the text is left empty.
        val cameraNumber = model.videoSettings?.countSelected()
        cameraCountTextView.text = cameraNumber?.toString() ?: ""
      }
    }
  }
}
