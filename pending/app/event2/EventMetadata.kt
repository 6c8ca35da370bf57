/*
 * Immutable value pairing a session id and timestamp with optional extra string keys.
 */
package app.event2

import kotlin.collections.emptyMap

data class EventMetadata @JvmOverloads constructor(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, String> = emptyMap()
)
