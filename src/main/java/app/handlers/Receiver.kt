/*
 * Single-method callback through which ViewEvent objects are handed to a consumer.
 */
package app.handlers

interface Receiver {
    fun receive(viewEvent: ViewEvent)
}
