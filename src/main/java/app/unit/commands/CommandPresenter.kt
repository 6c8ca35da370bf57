/*
 * Loads a command form and sends filled-in command parameters for units.
 */
package app.unit.commands

import app.mvp.BasePresenter2

interface CommandPresenter : BasePresenter2<CommandView> {

    fun loadCommandForm(unitIds: LongArray, commandName: String)

    fun sendCommand(unitIds: LongArray, commandName: String, params: String)
}
