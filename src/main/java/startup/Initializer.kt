/*
 * Single-method contract for startup steps; InitializerSet runs a group of them.
 */
package startup

interface Initializer {

    fun initialize()
}
