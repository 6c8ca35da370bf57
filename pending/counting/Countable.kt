/*
 * Declares a single contract for objects that report an integer count.
 */
package counting

interface Countable {
    fun count(): Int
}
