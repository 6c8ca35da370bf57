/*
 * Holds a time range with an optional type, all three values nullable. Equality and hashing use
 * all three values, and nulls hash as 0.
 */
package app.history2

/**
 * type is a var and is part of hashCode. Changing it while the Interval is in a HashSet, or used
 * as a HashMap key, makes the entry impossible to find.
 */
class Interval(var type: Int? = null,
                    val timeFrom: Long? = null,
                    val timeTo: Long? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Interval) return false

        if (type != other.type) return false
        if (timeFrom != other.timeFrom) return false
        if (timeTo != other.timeTo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (timeFrom?.hashCode() ?: 0)
        result = 31 * result + (timeTo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Interval(type=$type, timeFrom=$timeFrom, timeTo=$timeTo)"
    }
}
