/*
 * Presenter contract for loading the commands of a set of unit ids and sending one, with or
 * without params.
 */
package app.unit.commands

import app.mvp.BasePresenter2

interface CommandsPresenter : BasePresenter2<CommandsView> {
    fun requestCommands(ids: LongArray)
    fun sendCommand(ids: LongArray, command: String)
    fun sendCommandWithParams(ids: LongArray, command: String, params: String)
}
