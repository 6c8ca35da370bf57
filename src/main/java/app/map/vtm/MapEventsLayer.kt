package app.map.vtm

import org.oscim.event.Gesture
import org.oscim.event.GestureListener
import org.oscim.event.MotionEvent
import org.oscim.layers.Layer
import org.oscim.map.Map

/**
 * A layer that receives the taps and long presses on the map that no layer above it handled.
 */
open class MapEventsLayer(map: Map) : Layer(map), GestureListener {

    override fun onGesture(gesture: Gesture, event: MotionEvent): Boolean {
        when (gesture) {
            Gesture.TAP -> onTap(event)
            Gesture.LONG_PRESS -> onLongPress(event)
            else -> return false
        }
        return true
    }

    open fun onTap(e: MotionEvent) {}

    open fun onLongPress(e: MotionEvent) {}
}
