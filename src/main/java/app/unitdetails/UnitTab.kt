/*
 * Unit detail tabs. fromIndex falls back to INFO for an unknown ordinal.
 */
package app.unitdetails

enum class UnitTab {
    INFO,
    HISTORY,
    VIDEO;

    companion object {
        fun fromIndex(index: Int): UnitTab {
            return entries.getOrNull(index) ?: INFO
        }
    }
}
