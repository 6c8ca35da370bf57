/*
 * Remote calls that run, send and list commands, each taking a time zone id; only executeCommand
 * declares that it throws ApiException.
 */
package app.command

import app.usecase.ApiException
import com.jalberix.wialon.data.repository.command.CommandTemplateData

interface RemoteCommandApi {
    @Throws(ApiException::class)
    fun executeCommand(itemIds: LongArray, name: String, params: String, timeZone: String)
    fun sendCommand(itemId: Long, type: String, name: String, params: String, timeZone: String)
    fun getCommandTemplates(itemId: Long, tzId: String): List<CommandTemplateData>
    fun getUnitCommandNames(itemIds: LongArray, timeZone: String): List<List<String>>
}
