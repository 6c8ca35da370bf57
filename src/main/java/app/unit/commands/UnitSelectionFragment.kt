/*
 * Shows a dialog-like list of the units it is given, each row with the unit's name and icon. A tap
 * on the frame, on the container or on any row calls navigator.openRootWithUnit. The list
 * constructor only stores the units. onCreateView inflates the layout and creates the adapter, and
 * onViewCreated then hands the stored units to the adapter. The Bundle constructor carries no unit
 * list and navigates as soon as the view is attached.
 */
package app.unit.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.getDimensionPx
import app.ui.binding.CommandNotSupportedItemBinding
import app.ui.binding.UnitsListDialogBinding
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import app.base.BaseFragment
import app.navigation.Navigator

class UnitSelectionFragment : BaseFragment {

    private lateinit var unitsAdapter: UnitsAdapter
    private lateinit var binding: UnitsListDialogBinding
    private var unitsData : List<AppUnit> = emptyList()

    /**
     * Used when the controller is rebuilt from its args. unitsData stays empty in this case.
     */
    constructor(args: Bundle) : super(args){
        // There is no activity yet while the controller is rebuilt, so the request waits for attach.
        addLifecycleListener(object : LifecycleListener() {
            override fun postAttach(controller: com.bluelinelabs.conductor.Controller, view: View) {
                navigator.openRootWithUnit(this@UnitSelectionFragment)
            }
        })
    }

    /**
     * The navigator is looked up on every access, so the fragment must be attached to a
     * MainActivity. If activity is null or of another type, the cast throws.
     */
    private val navigator: Navigator
        get() = (activity as MainActivity).appComponent.navigator()

    /**
     * The units only reach the adapter later, in onViewCreated.
     */
    constructor(notSupportedUnits: List<AppUnit>) : super() {
        this.unitsData = notSupportedUnits

    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // unitsAdapter is lateinit and is assigned in onCreateView. That method must run
        // before this line, or the access throws.
        unitsAdapter.setUnits(this.unitsData)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = UnitsListDialogBinding.inflate(inflater, container, false)
        // A tap on the frame leaves the list in the same way as a tap on a row.
        binding.dialogFrame.setOnClickListener { navigator.openRootWithUnit(this) }
        unitsAdapter = UnitsAdapter()
        binding.unitsRecyclerView.setHasFixedSize(true)
        binding.unitsRecyclerView.layoutManager = LinearLayoutManager(binding.root.context)
        binding.unitsRecyclerView.adapter = unitsAdapter
        binding.dialogContainer.setOnClickListener { navigator.openRootWithUnit(this) }
        // The bottom padding is read from MainActivity.bottomInset once, when the view is created.
        binding.root.setPadding(0, 0, 0, MainActivity.bottomInset)
        return binding.root
    }

    inner class UnitsAdapter : RecyclerView.Adapter<UnitsAdapter.UnitViewHolder>() {

        inner class UnitViewHolder(
            private val itemBinding: CommandNotSupportedItemBinding
        ) : RecyclerView.ViewHolder(itemBinding.root) {

            init {
                // Every row triggers the same navigation, whichever unit it shows.
                itemBinding.root.setOnClickListener {
                    navigator.openRootWithUnit(this@UnitSelectionFragment)
                }
            }

            fun bind(item: AppUnit) {
                val ctx = itemBinding.root.context
                itemBinding.unitNameTextView.text = item.name
                // Passes the unit's icon URL, a default car drawable and a pixel size taken from
                // default_list_item_image_size.
                itemBinding.unitIconImageView.loadIcon(
                    item.iconUrl,
                    R.drawable.ic_car_default,
                    getDimensionPx(ctx, R.dimen.default_list_item_image_size)
                )
            }
        }

        private var units: List<AppUnit> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemBinding = CommandNotSupportedItemBinding
                .inflate(inflater, parent, false)
            return UnitViewHolder(itemBinding)
        }

        override fun onBindViewHolder(holder: UnitViewHolder, position: Int) {
            // position stays below getItemCount, which is the size of units.
            holder.bind(units[position])
        }

        override fun getItemCount(): Int {
            return units.size
        }

        fun setUnits(units: List<AppUnit>) {
            this.units = units
            // The whole list is replaced and every row is rebound, with no per-item diff.
            notifyDataSetChanged()
        }
    }
}
