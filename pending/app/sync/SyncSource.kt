/*
 * Exposes sync state, a nullable enabled flag and limit, and a refresh that does nothing by
 * default.
 */
package app.sync

import sync.SyncState

interface SyncSource {
    val state: SyncState
    val isEnabled: Boolean?
    val limit: Double?
    suspend fun refresh() {}
}
