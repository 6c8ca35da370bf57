/*
 * Lists the units of one map cluster and reports the choice to the controller that opened it,
 * which is held as targetController. The first constructor keeps the array both in units and in
 * args. onCreateView wires the list, and onAttach then either fills the adapter or pops the
 * controller when units is empty. Dismissing by a frame tap or the back key sends
 * unitSelected(null), while tapping a row sends that unit's id and name and then pops.
 */
package app.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.getDimensionPx
import app.model.NamedItem
import app.ui.binding.ClusterItemsBinding
import app.ui.binding.SimpleUnitItemBinding
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon_local_1504.R

/**
 * T must be a Controller, so it can be stored as targetController, and also a UnitSelectListener,
 * so it can receive the result.
 */
class ClusterUnitsFragment<T> : Controller where T : Controller, T : ClusterUnitsFragment.UnitSelectListener {

  interface UnitSelectListener {
    fun unitSelected(id: Long?, name: String = "")
  }

  private lateinit var binding: ClusterItemsBinding
  private var units: Array<NamedItem> = emptyArray()
  private val adapter = UnitsAdapter()

  constructor(clusterUnits: Array<NamedItem>,
              listener: T) : super() {
    args.putParcelableArray("clusterUnits", clusterUnits)
    units = clusterUnits
    targetController = listener
  }

  /**
   * Sets only args, so units stays empty and onAttach pops this controller right away.
   */
  constructor(args: Bundle) : super(args)

  private fun closeSheet() {
    val listener = targetController
    if (listener is UnitSelectListener) {
      listener.unitSelected(null)
    }
    router.popController(this)
  }

  override fun handleBack(): Boolean {
    val listener = targetController
    if (listener is UnitSelectListener) {
      listener.unitSelected(null)
    }

    return super.handleBack()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
    binding = ClusterItemsBinding.inflate(inflater, container, false)

    binding.frame.setOnClickListener {
      closeSheet()
    }

    binding.unitsRecyclerView.apply {
      setHasFixedSize(true)
      layoutManager = binding.root.context.run {LinearLayoutManager(this)}
      // Qualified because inside apply a bare adapter would name the RecyclerView's own property,
      // which would assign it to itself.
      adapter = this@ClusterUnitsFragment.adapter
    }

    return binding.root
  }

  override fun onAttach(view: View) {
    super.onAttach(view)

    if (units.isEmpty()) {
      router.popController(this)
    } else {
      adapter.setUnits(units)
      // With 3 units the string resource is formatted with 3; without resources the format string
      // is empty, so the title becomes empty.
      binding.title.text = String.format(resources?.getString(R.string.units_in_group) ?: "", units.size)
    }
  }

  inner class UnitsAdapter: RecyclerView.Adapter<UnitsAdapter.UnitViewHolder>() {

    private var units: Array<NamedItem> = emptyArray()

    inner class UnitViewHolder(private val itemsBinding: SimpleUnitItemBinding): RecyclerView.ViewHolder(itemsBinding.root) {
      // Set by bind before the row is shown, so the click listener reads the unit last bound to
      // this holder.
      lateinit var item: NamedItem

      init {
        itemsBinding.root.setOnClickListener {
          val listener = this@ClusterUnitsFragment.targetController
          if (listener is UnitSelectListener) {
            listener.unitSelected(item.id, item.name)
          }
          router.popController(this@ClusterUnitsFragment)
        }
      }

      fun bind(item: NamedItem) {
        this.item = item
        itemsBinding.unitNameTextView.text = item.name
        itemsBinding.unitIconImageView.loadIcon(item.label, R.drawable.ic_car_default,
                getDimensionPx(itemsBinding.root.context, R.dimen.default_list_item_image_size))
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
      val itemsBinding = SimpleUnitItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
      return UnitViewHolder(itemsBinding)
    }

    override fun onBindViewHolder(holder: UnitViewHolder, position: Int) {
      holder.bind(units[position])
    }

    override fun getItemCount(): Int {
      return units.size
    }

    fun setUnits(units: Array<NamedItem>) {
      this.units = units
      // Redraws every row, with no diffing against the previous array.
      notifyDataSetChanged()
    }
  }
}
