/*
 * Presents the commands that can be sent to one or more units. requestCommands loads the commands
 * for the given unit ids and caches them. It maps each command to a CommandItem, leaving out the
 * units that cannot run it, and hands the items to the view. It also posts a menu analytics event.
 * sendCommand only opens the single-unit command screen. sendCommandWithParams sends the command,
 * shows success or error, and posts the command type from the cached list. Before requestCommands
 * has delivered a list, sendCommandWithParams posts no analytics event.
 */
package app.unit.commands

import app.commands.Command2
import app.commands.LoadAvailableCommandsTask
import app.commands.SendCommandTask
import app.navigation.Navigator
import app.styleable.Logger2
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import app.mvp.BasePresenter

class MultiUnitCommandPresenter(
    private val getCommands: LoadAvailableCommandsTask,
    private val executeCommand: SendCommandTask,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val navigator: Navigator
) : BasePresenter<CommandsView>(), CommandsPresenter {

    private var commands: List<Command2> = listOf()

    override fun sendCommand(unitId: LongArray, commandName: String) {
        navigator.openUnitCommand(unitId, commandName)
    }

    override fun sendCommandWithParams(
        unitId: LongArray,
        commandName: String,
        commandParams: String
    ) {
        // The send outcome reaches the view only if one is attached. The analytics step below does
        // not depend on that outcome.
        executeCommand
            .configure(unitId, commandName, commandParams)
            .execute {
                it.fold(
                    fnLeft = { ifViewAttached { it.showError() } },
                    fnRight = { ifViewAttached { it.showSuccess() } }
                )
            }


        // Each cached command with a matching name posts an event. The list is empty until
        // requestCommands succeeds with a view attached.
        commands
            .forEach {
                if (it.name == commandName) {
                    analyticsPostEvent
                        .withEvent(
                            AnalyticsEvent(
                                "command_type", "type",
                                it.commandType
                            )
                        )
                        .execute { }
                }
            }
    }

    override fun requestCommands(unitIds: LongArray) {
        getCommands.setUnitIds(unitIds).execute {
            // The fetched list is cached only while a view is attached. Otherwise commands keeps
            // its previous value.
            it.fold(
                { Logger2.log("Could not get commands"); ifViewAttached { view -> view.showError() } },
                fnRight = { unitCommands ->
                    ifViewAttached { view ->
                        this@MultiUnitCommandPresenter.commands = unitCommands
                        view.showCommands(
                            unitCommands.map { it.toCommandItem(unitIds) }
                        )
                    }
                }
            )
        }


        // One id gives unit_menu, and three ids give group_menu. An empty array posts no event.
        if (unitIds.isNotEmpty()) {
            val type =
                if (unitIds.size == 1) {
                    "unit_menu"
                } else {
                    "group_menu"
                }
            analyticsPostEvent
                .withEvent(
                    AnalyticsEvent(
                        type, "type",
                        "SEND_COMMAND"
                    )
                )
                .execute { }
        }
    }
}
