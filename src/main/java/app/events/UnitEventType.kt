package app.events

import com.jalberix.wialon.data.model.Event

/**
 * Types of the events of a unit's history, by the type code a UnitEvent carries (the codes of
 * data.model.Event). NEXT, PREVIOUS, LOADING and NO_DATA are list rows rather than events, and
 * EVENT_DIVIDER is the date row of the history list.
 */
enum class UnitEventType(val value: Int) {
    TOTAL(Event.STATE_TOTAL),
    PARKING(Event.STATE_PARKING),
    TRIP(Event.STATE_TRIP),
    FUELING(Event.STATE_LLS),
    THEFT(Event.STATE_THEFT),
    NOTIFICATION(4),
    SPEEDING(Event.STATE_SPEEDING),
    FUEL_CONSUMPTION(Event.FUEL_CONSUMPTION),
    IGNITION(Event.STATE_IGNITION),
    TOTAL_IGNITION(Event.STATE_TOTAL_IGNITION),
    REGISTERED_EVENT(Event.STATE_REGISTERED_EVENT),
    TOTAL_REGISTERED_EVENT(Event.STATE_TOTAL_REGISTERED_EVENT),
    CHARGING(Event.STATE_CHARGE),
    EV_CONSUMPTION(Event.EV_CONSUMPTION),
    EVENT_DIVIDER(13),
    NEXT(-2),
    PREVIOUS(-3),
    LOADING(-4),
    NO_DATA(-5);

    /** The same code under the other names callers use. */
    val type: Int get() = value
    val code: Int get() = value
    val id: Int get() = value

    companion object {
        /** Null for a code no type has. */
        fun fromValue(value: Int): UnitEventType? = values().firstOrNull { it.value == value }

        fun fromType(type: Int): UnitEventType? = fromValue(type)

        fun fromCode(code: Int): UnitEventType? = fromValue(code)
    }
}
