/*
 * Lists the commands available for one or more units and sends the one the user taps through the
 * presenter. The unit ids live in the args bundle, so the screen can be rebuilt through the Bundle
 * constructor, and loadData reads them from there to ask the presenter for commands. The commands
 * come back through showCommands into the inner adapter. A tap either sends the command directly,
 * or shows the progress bar and sends it with its params, and showSuccess or showError then hide
 * the bar. Rows that name units lacking the command open a selection screen on the router.
 */
package app.unit.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.hide
import app.list.setInvisible
import app.list.setOnDebouncedClickListener
import app.list.show
import app.navigation.ViewStateFragment
import app.ui.binding.CommandItemBinding
import app.ui.binding.CommandsBinding
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

class UnitCommandsFragment(unitId: LongArray) : ViewStateFragment<CommandsView, CommandsPresenter, ViewStateSaver>(), CommandsView {

    private lateinit var binding: CommandsBinding
    private val adapter = CommandsAdapter()
    private val unitIds = unitId

    init {
        // Keeping the ids in args lets the Bundle constructor below recreate this screen, and
        // loadData reads them back from here.
        args.putLongArray(".arg_unit_id", unitId)
    }

    /**
     * A missing array becomes an empty one, so the primary constructor never gets null.
     */
    constructor(args: Bundle) : this(args.getLongArray(".arg_unit_id") ?: LongArray(0))

    public override fun createPresenter(): CommandsPresenter = mainActivityHolder.commandsPresenter()
    public override fun createState(): ViewStateSaver = ViewStateSaver()

    override fun showCommands(commands: List<CommandItem>) {
        adapter.setCommands(commands)
    }

    override fun showSuccess() {
        // The binding is set only in onCreateView, so a result that arrives while there is no view
        // is dropped and does not touch the layout.
        if (view == null) return
        binding.progressBar.hide()
        showSnack(resources!!.getString(R.string.commands_sent_success))
    }

    override fun showError() {
        if (view == null) return
        binding.progressBar.hide()
        showMessage(resources!!.getString(R.string.commands_error_common))
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = CommandsBinding.inflate(inflater, container, false).apply {
            toolbar.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            recyclerView.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(root.context)
                adapter = this@UnitCommandsFragment.adapter
            }

            root.setPadding(0, 0, 0, MainActivity.bottomInset)
        }
        return binding.root
    }

    public override fun loadData() {
        // An absent array is sent as an empty one, so the presenter always gets non-null ids.
        presenter.requestCommands(args.getLongArray(".arg_unit_id") ?: longArrayOf())
    }

    fun sendCommand(command: CommandItem) {
        presenter.sendCommand(command.ids, command.name)
    }

    /**
     * Appends the names after the prefix string, with a comma after every name but the last: units
     * A, B, C give the prefix followed by "A, B, C", and an empty list gives the prefix alone.
     */
    private fun buildNotSupportedText(units: List<AppUnit>): String {
        val resources = resources!!
        var result = resources.getString(R.string.not_available_for)

        units.forEachIndexed { index, unit ->
            result += unit.name
            if (index < units.size - 1) {
                result += ", "
            }
        }
        return result
    }

    /**
     * Pushes a selection screen for the listed units over this one, with fade transitions on push
     * and on pop.
     */
    fun showNotSupportedUnits(units: List<AppUnit>) {
        val selectionFragment = UnitSelectionFragment(units)
        router.pushController(RouterTransaction
                .with(selectionFragment)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * Keeps its own copy of the command list; setCommands replaces it and redraws every row.
     */
    inner class CommandsAdapter : RecyclerView.Adapter<CommandsAdapter.CommandViewHolder>() {
        private val commands = ArrayList<CommandItem>()
        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommandViewHolder {
            val binding = CommandItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CommandViewHolder(binding)
        }

        public override fun onBindViewHolder(holder: CommandViewHolder, position: Int) {
            holder.bind(commands[position])
        }

        public override fun getItemCount(): Int = commands.size

        fun setCommands(commands: List<CommandItem>) {
            // Clearing first makes a repeated call replace the rows instead of adding to them, and
            // the items are copied, so later changes to the passed list do not reach the adapter.
            this.commands.clear()
            this.commands.addAll(commands)
            notifyDataSetChanged()
        }

        inner class CommandViewHolder(private val itemBinding: CommandItemBinding) :
                RecyclerView.ViewHolder(itemBinding.root) {
            /**
             * Assigned in bind, which runs before the row can be tapped; the click listener from
             * init reads it only at click time.
             */
            lateinit var command: CommandItem

            init {
                // Registered once per holder but reads command when clicked, so a recycled row
                // sends whatever it was last bound to. notifyOnly commands go through the
                // fragment's sendCommand without showing progress; the others show the bar and
                // pass their params.
                itemBinding.root.setOnDebouncedClickListener {
                    if (command.notifyOnly) {
                        sendCommand(command)
                    } else {
                        binding.progressBar.show()
                        presenter.sendCommandWithParams(command.ids, command.name, command.params)
                    }
                }
            }

            fun bind(command: CommandItem) {
                this.command = command

                // Both the label and the icon are hidden again in the else branch because holders
                // are reused across rows.
                if (command.notAvailableFor.isNotEmpty()) {
                    itemBinding.notSupportedForTextView.apply {
                        text = buildNotSupportedText(command.notAvailableFor)
                        show()
                    }

                    itemBinding.notSupportedImageView.apply {
                        show()
                        setOnClickListener {
                            showNotSupportedUnits(command.notAvailableFor)
                        }
                    }
                } else {
                    itemBinding.notSupportedForTextView.hide()
                    itemBinding.notSupportedImageView.hide()
                }

                itemBinding.commandTextView.text = command.name
                if (command.notifyOnly) {
                    itemBinding.arrowImageView.show()
                } else {
                    itemBinding.arrowImageView.setInvisible()
                }
            }
        }
    }

    companion object
}
