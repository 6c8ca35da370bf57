/*
 * Holds display settings: whether units are shown, the expansion state and tabs, defaulting to
 * shown, half expanded and no tabs.
 */
package com.jalberix.wialon.domain.entities

data class MonitoringCardSettingsDomain(
    val unitsShown: Boolean = true,
    val state: State = State.HALF_EXPANDED,
    val tabs: List<Tab> = emptyList()
) {
    enum class Tab {
        MONITORING,
        SUMMARY
    }

    enum class State {
        EXPANDED,
        HALF_EXPANDED,
        COLLAPSED,
    }
}
