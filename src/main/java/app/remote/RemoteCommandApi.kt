/*
 * Sends commands to units and lists their hardware commands, either as single ajax requests that
 * return ApiResult or as BatchBuilder batches covering many unit ids.
 */
package app.remote

import app.batch.BatchBuilder
import app.network.ApiResult
import com.jalberix.wialon.remote.commands.CommandTemplate

interface RemoteCommandApi {
    fun sendCommand(
        endpoint: String,
        paramsJson: String,
        sid: String,
    ): ApiResult<Unit>

    fun getHwCommands(
        endpoint: String,
        paramsJson: String,
        sid: String,
    ): ApiResult<List<CommandTemplate>>

    fun execCommand(
        endpoint: String,
        paramsJson: String,
        sid: String,
    ): ApiResult<Unit>

    fun sendCommandToUnits(itemId: LongArray, commandName: String, params: String): BatchBuilder
    fun getHwCommandsForUnits(itemId: LongArray): BatchBuilder
}
