/*
 * Three movement states that getTripMode maps from a unit's numeric state.
 */
package app.model

enum class TripMode {

    PARKING,
    TRIP,
    STOP;
}
