/*
 * Composite Initializer that calls initialize on each contained initializer, in the set's
 * iteration order.
 */
package startup

class InitializerSet(private val initializers: Set<Initializer>) : Initializer {

    override fun initialize() {
        initializers.forEach { it.initialize() }
    }
}
