/*
 * Gives each thread its own java.util.Random, created the first time random() is called on that
 * thread.
 */
package random

import java.util.Random

public class ThreadLocalRandomSource : RandomSourceBase() {
    private val randomHolder = RandomHolder()

    public override fun random(): Random {
        return randomHolder.get()
    }

    private class RandomHolder : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
