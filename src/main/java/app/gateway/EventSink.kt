/*
 * Records one event per call, identified by a unit id, a string event type and a message.
 */
package app.gateway

interface EventSink {
    fun recordEvent(unitId: Long, eventType: String, message: String)
}
