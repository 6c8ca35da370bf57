package kotlin.jvm.internal

/**
 * A function object that knows how many parameters it takes.
 */
interface o_2<out R> : Function<R> {
    /**
     * Number of parameters of the function.
     */
    val arity: Int
}
