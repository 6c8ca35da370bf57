package collections

/**
 * Returns an empty read-only set.
 */
@Suppress("UNCHECKED_CAST")
fun <T> emptySet(): Set<T> = EmptySet

/**
 * Returns a mutable set backed by a [LinkedHashSet] holding the given elements.
 */
fun <T> linkedSetOf(vararg elements: T): MutableSet<T> =
    elements.toCollection(LinkedHashSet(mapCapacity(elements.size)))

/**
 * Returns an empty set for an empty receiver, a single-element set for a receiver
 * with one element, and the receiver itself otherwise.
 */
fun <T> Set<T>.compactReadOnly(): Set<T> =
    when (size) {
        // Covers an empty receiver.
        0 -> emptySet()
        // A single element is copied into a new set; larger receivers are returned uncopied.
        1 -> setOf(iterator().next())
        else -> this
    }

/**
 * Returns a read-only set with the specified elements.
 */
fun <T> setOf(vararg elements: T): Set<T> = elements.toSet()
