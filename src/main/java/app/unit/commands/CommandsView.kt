/*
 * Callbacks the commands presenter uses to show the command list and the result of a send.
 */
package app.unit.commands

import app.mvp.View2

interface CommandsView : View2 {
    fun showCommands(commands: List<CommandItem>)
    fun showError()
    fun showSuccess()
}
