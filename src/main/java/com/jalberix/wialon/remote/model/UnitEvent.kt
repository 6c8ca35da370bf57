package com.jalberix.wialon.remote.model

/**
 * One sensor reading of a unit state; time holds the key of the entry (the sensor id), textValue
 * the display value.
 */
class UnitEvent(
    val textValue: String? = null,
    val time: String? = null
) {
    val id: String?
        get() = time

    val value: String?
        get() = textValue
}
