/*
 * Implements nextInt2 by calling java.util.Random.nextInt(bound) on whatever random() returns.
 */
package random

import java.util.Random

public abstract class RandomSourceBase : RandomSource() {
    public abstract fun random(): Random

    override fun nextInt2(bound: Int): Int {
        return random().nextInt(bound)
    }
}
