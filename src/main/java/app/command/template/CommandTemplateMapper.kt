/*
 * Turns each remote CommandTemplate into a CommandTemplateData carrying its type and hwFormat,
 * keeping input order.
 */
package app.command.template

import com.jalberix.wialon.data.repository.command.CommandTemplateData
import com.jalberix.wialon.remote.commands.CommandTemplate
import mapping.toFieldData

object CommandTemplateMapper {
    fun toCommandTemplateData(response: List<CommandTemplate>): List<CommandTemplateData> {
        return response.map {
            val data = CommandTemplateData(it.type, it.hwFormat)
            // Props become field data in the same order as received.
            data.fields.addAll(
                it.props.map { prop ->
                    prop.toFieldData()
                },
            )
            data
        }
    }
}
