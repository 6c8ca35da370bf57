/*
 * Status buckets into which the unit-status use cases sort units.
 */
package unitstatus

enum class UnitStatusCategory {
    ONLINE,
    OFFLINE,
    NO_MESSAGES,
    NO_CURRENT_DATA,
    DATA_DETERMINED_BY_LBS,
    STATIONARY_IGNITION_ON,
    MOVING,
    STATIONARY,
    VIDEO
}
