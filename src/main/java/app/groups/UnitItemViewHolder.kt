/*
 * Shows one unit as a Compose card inside a group. Construction builds a dependency component from
 * the app context and injects the unit initializer and the card view model, so both exist before
 * the first bind. bind starts the unit and card data loads, then sets the composable content. A
 * click reports action 0 to the listener, while a long press or the card's menu button logs an
 * analytics event and opens a popup whose entries depend on the unit's flags.
 */
package app.groups

import android.view.MenuItem
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import app.access.UnitAccessFlag
import app.dialogs.showUnitInfoMenu
import app.di2.ViewInjector
import app.model.UnitModel
import app.model.getDistanceFromLabel
import app.tree.ComposeViewHolder
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import app.usecase2.InitializeUnit
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import javax.inject.Inject
import theme.WialonTheme
import ui.unitcard.UnitCard

class UnitItemViewHolder(
    val containerView: ComposeView,
    private val groupsPresenter: GroupsPresenter,
    private val onClickListener: GroupsAdapter.OnGroupItemClickListener
) : ComposeViewHolder<UnitModel>(containerView) {

    /**
     * Lazy, but forced during construction by the init block that injects this holder.
     */
    val component: ViewInjector by lazy {
        createComponent(this)
    }

    @Inject
    lateinit var unitInitialization: InitializeUnit

    @Inject
    lateinit var unitCardViewModel: UnitCardViewModel

    init {
        component.inject(this)
    }

    override fun bind(item: UnitModel, position: Int) {

        // Each bind starts these loads for the new unit's id and position before the content is
        // set, so a recycled holder reloads for whatever unit it now shows.
        unitInitialization.initializeUnit(item.id)
        unitCardViewModel.loadUnitCardConfiguration()
        unitCardViewModel.loadAddresses(
            item.id,
            item.position,
            item.getDistanceFromLabel(containerView.context)
        )
        unitCardViewModel.loadGeoFences(item.id, item.position)
        containerView.setContent {
            bindCompose(item)
        }

        containerView.setOnClickListener {
            onItemClick(item, containerView)
        }
        containerView.setOnLongClickListener {
            onItemLongClick(item, containerView)
        }
    }

    @Composable
    private fun bindCompose(item: UnitModel) {
        WialonTheme {
            bindMenu(item)
        }
    }

    @Composable
    private fun bindMenu(item: UnitModel) {
        // remember, keyed on the holder and the unit, keeps the same menu lambda across
        // recompositions until either of them changes.
        UnitCard(
            unitCardViewModel = unitCardViewModel,
            unitCardState = UnitCardUiState(item),
            onMenu = remember(this, item) {
                {
                    unitCardViewModel.postAnalyticsEvent(
                        AnalyticsEvent("unit_menu_open", "type", "button_list")
                    )
                    showMenu(item)
                }
            },
        )
    }

    private fun onItemClick(item: UnitModel, view: View) {
        onClickListener.onUnitAction(item, 0)
    }

    private fun onItemLongClick(item: UnitModel, view: View): Boolean {
        unitCardViewModel.postAnalyticsEvent(
            AnalyticsEvent("unit_menu_open", "type", "longtap_list")
        )
        showMenu(item)
        // Returning true consumes the long press, so no plain click follows it.
        return true
    }

    private fun createComponent(holder: UnitItemViewHolder): ViewInjector =
        App.fromContext(holder.containerView.context).getAppComponent()
            .viewInjectorBuilder().build()

    private fun showMenu(item: UnitModel) {
        // hasTrack is true only when the access level has both the VIEW_BASIC_PROPS and
        // EXEC_REPORTS bits set. With one bit alone the masked value differs from the combined
        // mask, and a null level compares unequal, so either gives false. isUnitEnabled only
        // checks that a position exists, and reports are hidden while the promo is visible.
        showUnitInfoMenu(
            view = containerView,
            canSendCommand = item.hasCommands,
            canCreateReport = item.hasReportTemplates && !groupsPresenter.isPromoVisible(),
            isUnitEnabled = item.position != null,
            hasTrack = item.userAccessLevel?.and(UnitAccessFlag.VIEW_BASIC_PROPS.bit or UnitAccessFlag.EXEC_REPORTS.bit) == (UnitAccessFlag.VIEW_BASIC_PROPS.bit or UnitAccessFlag.EXEC_REPORTS.bit),
            hasVideo = item.isVideoUnit,
            listener = { menuItem -> onMenuItemSelected(item, menuItem) },
        )
    }

    private fun onMenuItemSelected(unit: UnitModel, menuItem: MenuItem): Boolean {
        onClickListener.onUnitAction(unit, menuItem.itemId)
        return true
    }
}
