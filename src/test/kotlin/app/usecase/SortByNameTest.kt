package app.usecase

import org.junit.Assert.assertEquals
import org.junit.Test

/** Units, groups and geofences are listed by name in natural order. */
class SortByNameTest {

    private class Item(override val name: String) : Named()

    @Test
    fun numbersInNamesSortByValue() {
        val sorted = listOf("Truck 10", "Truck 9", "Bus", "Truck 2").map(::Item).sortByName()
        assertEquals(listOf("Bus", "Truck 2", "Truck 9", "Truck 10"), sorted.map { it.name })
    }
}
