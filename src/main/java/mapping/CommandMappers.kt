/*
 * Copies a remote Command's five values positionally into a CommandData.
 */
package mapping

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.remote.commands.Command

fun Command.toCommandData(): CommandData {
    return CommandData(
        name,
        commandType,
        params,
        accessLevel,
        linkType
    )
}
