package collections

/**
 * Returns a set containing all elements of the original set except the given [element].
 */
public operator fun <T> Set<T>.minus(element: T): Set<T> {
    val result = LinkedHashSet<T>(mapCapacity(this.size))
    var removed = false
    // Drops only the first equal element; a set holds at most one, so the flag merely skips later
    // comparisons.
    return this.filterTo(result) { if (!removed && it == element) { removed = true; false } else true }
}

/**
 * Returns a set containing all elements of the original set and the given [elements].
 */
public operator fun <T> Set<T>.plus(elements: Iterable<T>): Set<T> {
    // size hint: known collection size, otherwise twice the original size
    val result = LinkedHashSet<T>(mapCapacity(elements.collectionSizeOrNull()?.let { this.size + it } ?: this.size * 2))
    // Original elements go in first and keep their order; duplicates in elements are ignored. For
    // 3 elements plus a list of 4 the hint is 7; without a known size it is 6.
    result.addAll(this)
    result.addAll(elements)
    return result
}

/**
 * Returns a set containing all elements of the original set and the given [element].
 */
public operator fun <T> Set<T>.plus(element: T): Set<T> {
    // Sized for one extra element; if element is already present the result equals a copy.
    val result = LinkedHashSet<T>(mapCapacity(size + 1))
    result.addAll(this)
    result.add(element)
    return result
}
