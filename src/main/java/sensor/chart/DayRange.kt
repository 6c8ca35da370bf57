/*
 * Describes a day span as one of three fixed variants, each supplying axis bounds, a day count,
 * whether it is a range and which day indices are selected.
 */
package sensor.chart

sealed class DayRange {
    abstract fun upperBound(): Float

    abstract fun lowerBound(): Float

    abstract fun dayCount(): Int

    abstract fun isRange(): Boolean

    abstract fun isDaySelected(day: Int): Boolean

    data class Two(val min: Float, val max: Float) : DayRange() {
        override fun upperBound(): Float = max

        override fun lowerBound(): Float = min

        override fun dayCount(): Int = 2

        override fun isRange(): Boolean = true

        override fun isDaySelected(day: Int): Boolean = true
    }

    data class One(val value: Float) : DayRange() {
        /**
         * Pads the value by one each way: One(5f) gives bounds 4f to 6f over three days, of which
         * only index 1 is selected.
         */
        override fun upperBound(): Float = value + 1

        override fun lowerBound(): Float = value - 1

        override fun dayCount(): Int = 3

        override fun isRange(): Boolean = false

        override fun isDaySelected(day: Int): Boolean = day == 1
    }

    data class MoreThanTwo(val min: Float, val max: Float) : DayRange() {
        override fun upperBound(): Float = max

        override fun lowerBound(): Float = min

        override fun dayCount(): Int = 5

        override fun isRange(): Boolean = true

        /**
         * Even indices only, so days 0, 2 and 4 of the five are selected.
         */
        override fun isDaySelected(day: Int): Boolean = day % 2 == 0
    }
}
