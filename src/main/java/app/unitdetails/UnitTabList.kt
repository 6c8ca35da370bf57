/*
 * Holds the visible tab order, built lazily once: INFO, then VIDEO only when video is enabled,
 * then HISTORY. Lookups outside the list fall back to INFO or to index 0.
 */
package app.unitdetails

class UnitTabList(
    private val isVideoEnabled: Boolean
) {

    private val tabs by lazy { createTabs() }

    private fun createTabs(): List<UnitTab> {
        return buildList {
            add(UnitTab.INFO)
            if (isVideoEnabled) {
                add(UnitTab.VIDEO)
            }
            add(UnitTab.HISTORY)
        }
    }

    fun getTabOrDefault(index: Int): UnitTab {
        return tabs.getOrElse(index) { UnitTab.INFO }
    }

    fun getTabAt(index: Int): UnitTab {
        // Uses enum ordinals rather than the built list. With video enabled, index 1 gives HISTORY
        // here but VIDEO from getTabOrDefault.
        val tab = UnitTab.fromIndex(index)
        return if (tab == UnitTab.VIDEO && !isVideoEnabled) UnitTab.INFO else tab
    }

    fun indexOfTab(tab: UnitTab): Int {
        return tabs.indexOf(tab).takeIf { it >= 0 } ?: 0
    }

    fun getTabCount(): Int {
        return tabs.size
    }
}
