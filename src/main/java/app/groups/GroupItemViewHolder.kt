/*
 * Renders one group row of an expandable list. bind copies the group's unit ids, id and command
 * and report flags into fields, and the more button's popup menu later reads them to enable its
 * entries and pass them to the click listener. Expansion changes recolor the arrow and the title,
 * and a group without units is always drawn collapsed.
 */
package app.groups

import android.view.MenuItem
import android.view.View
import app.list.formatNumber
import app.list.getColorCompat
import app.dialogs.showUnitGroupMenu
import app.model.GroupInfo
import app.model.UnitModel
import app.tree.ExpandableItemViewHolder
import app.ui.binding.ItemGroupBinding
import com.jalberix.wialon_local_1504.R

class GroupItemViewHolder(
    private val itemBinding: ItemGroupBinding,
    private val groupsPresenter: GroupsPresenter,
    private val onMenuItemClickListener: GroupsAdapter.OnGroupItemClickListener
) : ExpandableItemViewHolder<GroupInfo, UnitModel>(itemBinding.root) {

    /**
     * Unit ids of the bound group, used by both the menu flags and the click listener; an empty
     * list disables the command, location and report entries.
     */
    private var units: List<Long> = mutableListOf()
    private var groupId: Long? = null
    private var isExpandable: Boolean = false
    private var canShowMenu: Boolean = false

    init {
        itemBinding.moreButton.setOnClickListener {
            onMoreClick(it)
        }
    }

    private fun onMoreClick(view: View) {
        showMoreMenu()
    }

    private fun showMoreMenu() {
        // Reports are offered only when the group has report templates and units and the presenter
        // shows no promo; commands need isExpandable, which bind fills from hasCommands.
        showUnitGroupMenu(
            view = itemBinding.moreButton,
            canSendCommand = isExpandable && units.isNotEmpty(),
            canShareLocation = units.isNotEmpty(),
            canCreateReport = canShowMenu && units.isNotEmpty() && !groupsPresenter.isPromoVisible(),
            listener = ::onMenuItemSelected,
        )
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        onMenuItemClickListener.onGroupMenuItemClick(item, units, groupId)
        return true
    }

    override fun onExpansionToggled(expanded: Boolean, animated: Boolean) {
        val context = itemView.context
        if (expanded) {
            itemBinding.arrowImageView.setImageResource(R.drawable.arrow_expanded_color_primary)
            itemBinding.dateTextView.setTextColor(context.getColorCompat(R.color.colorPrimary))
        } else {
            itemBinding.arrowImageView.setImageResource(R.drawable.arrow_collapsed)
            itemBinding.dateTextView.setTextColor(context.getColorCompat(R.color.text_default))
        }
    }

    override fun bind(item: GroupInfo, position: Int) {
        units = item.unitIds
        groupId = item.id
        isExpandable = item.hasCommands
        canShowMenu = item.hasReportTemplates
        itemBinding.dateTextView.text = item.name
        val items = String.format(
            containerView.context.getString(R.string.units_in_group),
            item.units.size.formatNumber()
        )
        itemBinding.unitsAmountTextView.text = items
        itemBinding.unitIconImageView.loadIcon(item.iconUrl, R.drawable.ic_car_default)
        // With units present the row follows the current expanded state; an empty group is forced
        // to the collapsed look, so it never shows the highlighted arrow.
        if (units.isNotEmpty()) {
            onExpansionToggled(expanded)
        } else {
            onExpansionToggled(false)
        }
    }
}
