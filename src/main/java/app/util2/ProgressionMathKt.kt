/*
 * Int and Long helpers that find the last value a stepped progression reaches without passing its
 * end bound. They rely on a modulo that never goes negative.
 */
package app.util2

/**
 * Kotlin's % keeps the dividend's sign, so -7 % 3 is -1, and adding 3 gives 2.
 */
private fun Int.positiveMod(other: Int): Int {
    val mod = this % other
    return if (mod >= 0) mod else mod + other
}

/**
 * Computes (this - other) mod step. Both are first reduced to 0..step-1, so negative inputs give
 * the same result.
 */
private fun Int.moduloDifference(other: Int, step: Int): Int {
    // Перенос всех членов последовательности в положительный диапазон
    val positiveThis = this.positiveMod(step)
    val positiveOther = other.positiveMod(step)
    return (positiveThis - positiveOther).positiveMod(step)
}

// последний элемент прогрессии от this до other с шагом step
fun Int.progressionLast(other: Int, step: Int): Int {
    // Example, 0 to 10 step 3: 10 mod 3 is 1, so the result is 10 - 1 = 9. Downward, 10 to 0 step
    // -3: 0 + (10 - 0) mod 3 = 1. If the start already lies past the end, the end itself is
    // returned.
    return if (step > 0) { if (this >= other) other else other - other.moduloDifference(this, step) }
        else if (step < 0) { if (this <= other) other else other + this.moduloDifference(other, -step) }
        else { throw IllegalArgumentException("Step is zero.") }
}

private fun Long.positiveMod(other: Long): Long {
    val mod = this % other
    return if (mod >= 0) mod else mod + other
}

private fun Long.moduloDifference(other: Long, step: Long): Long {
    val positiveThis = this.positiveMod(step)
    val positiveOther = other.positiveMod(step)
    return (positiveThis - positiveOther).positiveMod(step)
}

// последний элемент прогрессии от this до other с шагом step
fun Long.progressionLast(other: Long, step: Long): Long {
    // Same rules as the Int version, for Long.
    return if (step > 0L) { if (this >= other) other else other - other.moduloDifference(this, step) }
        else if (step < 0L) { if (this <= other) other else other + this.moduloDifference(other, -step) }
        else { throw IllegalArgumentException("Step is zero.") }
}
