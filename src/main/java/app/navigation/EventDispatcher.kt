/*
 * Sends each event to every registered listener in the order they were added; the copy-on-write
 * list lets listeners add or remove themselves mid-dispatch.
 */
package app.navigation

import java.util.concurrent.CopyOnWriteArrayList

class EventDispatcher {
    private val listeners = CopyOnWriteArrayList<EventListener>()

    fun dispatch(event: ControllerEvent) {
        listeners.forEach { it.onEvent(event) }
    }

    fun addListener(listener: EventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: EventListener) {
        listeners.remove(listener)
    }
}
