/*
 * Sends a built batch under a session id and returns the parsed responses.
 */
package app.batch

import app.network.ApiResult

interface BatchExecutor {
    fun executeBatch(endpoint: String, batchBuilder: BatchBuilder, sid: String): ApiResult<BatchResponseSet>
}
