package app.map.entities

/**
 * A history event drawn on the map (a point, or a trip or speeding route); each map engine keeps
 * the map objects in its own subclass.
 */
abstract class EventMarker {
    /** The line of the event's route, or null for an event shown as a single point. */
    abstract val trackLine: Any?
}
