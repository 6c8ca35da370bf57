package app.map.entities

/**
 * A history event drawn on the map (a point, or a trip or speeding route); each map engine keeps
 * the map objects in its own subclass.
 */
abstract class EventMarker
