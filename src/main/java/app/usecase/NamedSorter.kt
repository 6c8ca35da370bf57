/*
 * Sorts Named items by name in natural order, so numbers inside names compare by value.
 */
package app.usecase

fun <T : Named> List<T>.sortByName(): List<T> =
    sortedWith { first, second -> first.compareByName(second) }

private fun Named.compareByName(another: Named): Int =
    NaturalOrderComparator().compare(this.name, another.name)
