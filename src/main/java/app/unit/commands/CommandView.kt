/*
 * Receives the loaded command and the result of sending it.
 */
package app.unit.commands

import app.commands.Command2
import app.mvp.View2

interface CommandView : View2 {

    fun showCommand(command: Command2)

    fun onCommandSent()

    fun onCommandError()

}
