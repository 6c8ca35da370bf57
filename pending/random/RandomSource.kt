/*
 * Abstract source of bounded random ints; its companion Default is itself a source that forwards
 * every call to a shared instance.
 */
package random

import java.io.Serializable

public abstract class RandomSource {

    public companion object Default : RandomSource(), Serializable {
        private val shared: RandomSource = tt.b_2.a.b()

        override fun nextInt2(bound: Int): Int {
            return shared.nextInt2(bound)
        }
    }

    public abstract fun nextInt2(bound: Int): Int
}
