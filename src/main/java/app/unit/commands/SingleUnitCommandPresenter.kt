/*
 * Handles the form for sending one command. loadCommandForm fetches the prepared command,
 * remembers it in selectedCommand and shows it on the view. sendCommand sends the command with its
 * params and reports success or failure to the view. It then posts an analytics event with the
 * remembered command's type. If loadCommandForm has not succeeded first, no event is posted.
 */
package app.unit.commands

import app.commands.Command2
import app.commands.PrepareCommandTask
import app.commands.SendCommandTask
import app.styleable.Logger2
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import app.mvp.BasePresenter

class SingleUnitCommandPresenter(
    private val getCommand: PrepareCommandTask,
    private val executeCommand: SendCommandTask,
    private val analyticsPostEvent: PostAnalyticsEvent
) : BasePresenter<CommandView>(), CommandPresenter {

    private var selectedCommand : Command2? = null

    override fun sendCommand(unitId: LongArray, commandName: String, commandParams: String) {
        executeCommand
            .configure(unitId, commandName, commandParams)
            .execute {
                it.fold(
                    { ifViewAttached { it.onCommandError() } },
                    { ifViewAttached { it.onCommandSent() } }
                )
            }
        // The event uses the last loaded command, even if commandName names a different one.
        selectedCommand?.let { command ->
            analyticsPostEvent
                .withEvent(
                    AnalyticsEvent(
                        "command_type", "type",
                        command.commandType
                    )
                )
                .execute { }
        }
    }

    override fun loadCommandForm(unitId: LongArray, commandName: String) {
        getCommand
            .configure(unitId, commandName)
            .execute {
                // On failure the error is only logged. The view is not told, and any earlier
                // selectedCommand is kept.
                it.fold(
                    { Logger2.log("handle error") },
                    { command ->
                        selectedCommand = command
                        // selectedCommand is already set even when no view is attached to show it.
                        ifViewAttached { it.showCommand(command) }
                    }
                )
            }
    }
}
