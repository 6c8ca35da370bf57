package app.fontscale

import java.util.Arrays

/**
 * A utility class to help convert font scaling factors (SP) to non-linear proportional density
 * scale factors (DP).
 */
class FontScaleConverter(
    private val fromSpValues: FloatArray,
    private val toDpValues: FloatArray
) : FontScale {

    /**
     * Keys are searched with binarySearch, so each array must also be sorted ascending; only the
     * lengths are checked here.
     */
    init {
        if (fromSpValues.size != toDpValues.size || fromSpValues.isEmpty()) {
            throw IllegalArgumentException("Array lengths must match and be nonzero")
        }
    }

    override fun spToDp(isInverse: Float) = convert(isInverse, fromSpValues, toDpValues)

    override fun dpToSp(isInverse: Float) = convert(isInverse, toDpValues, fromSpValues)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is FontScaleConverter) return false
        return fromSpValues.contentEquals(other.fromSpValues) &&
            toDpValues.contentEquals(other.toDpValues)
    }

    override fun hashCode(): Int {
        // Hashes array contents, matching equals, so converters with equal tables hash alike.
        return fromSpValues.contentHashCode() * 31 + toDpValues.contentHashCode()
    }

    override fun toString(): String {
        return "FontScaleConverter{" +
            "fromSpValues=${fromSpValues.contentToString()}" +
            ", toDpValues=${toDpValues.contentToString()}}"
    }

    companion object {
        const val SIZE = 8

        /**
         * Converts [from] by looking up its absolute value in the sorted [keys] and
         * interpolating between the matching [values]; the sign of [from] is kept.
         */
        private fun convert(from: Float, keys: FloatArray, values: FloatArray): Float {
            val key = Math.abs(from)
            val sign = Math.signum(from)
            // A miss returns -(insertionPoint) - 1. For example, key 3 in [1, 2, 4] gives -3, so
            // the insertion point is 2.
            val i = Arrays.binarySearch(keys, key)
            val result: Float
            if (i >= 0) {
                // Success! Just return the value since it is an exact match
                result = values[i]
            } else {
                // insertion point of the key
                val exactMatchIndex = -i - 1
                // The key is above every key. The result scales by the last value/key ratio and
                // keeps the sign of from: keys [1, 2], values [1.5, 3], from -4 gives -6.
                if (exactMatchIndex - 1 >= keys.size - 1) {
                    // past the last key: scale linearly by the last value/key ratio
                    val lastKey = keys[keys.size - 1]
                    val lastValue = values[values.size - 1]
                    // A last key of 0 would divide by zero, so 0 is returned instead.
                    return if (lastKey == 0f) 0f else (from * (lastValue / lastKey))
                }

                var lastKey = 0f
                var firstKey: Float
                var lastValue = 0f
                var firstValue: Float
                // The key is below the first key, so the lower bound stays at (0, 0) and the first
                // pair is the upper bound.
                if (exactMatchIndex - 1 == -1) {
                    firstKey = keys[0]
                    firstValue = values[0]
                } else {
                    lastKey = keys[exactMatchIndex - 1]
                    firstKey = keys[exactMatchIndex]
                    lastValue = values[exactMatchIndex - 1]
                    firstValue = values[exactMatchIndex]
                }
                result = Interpolator.interpolate(lastValue, firstValue, lastKey, firstKey, key)
            }
            // Multiplying by the sign restores negative input. Input 0 gives 0 because signum(0)
            // is 0.
            return sign * result
        }
    }
}
