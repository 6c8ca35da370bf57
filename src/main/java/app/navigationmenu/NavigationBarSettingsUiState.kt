/*
 * Holds the menu item list, empty by default; withItems returns a copy replacing it.
 */
package app.navigationmenu

import app.model.NavMenuItem

data class NavigationBarSettingsUiState(
    val navigationMenuItems: List<NavMenuItem> = emptyList(),
) {
    fun withItems(items: List<NavMenuItem>) = copy(navigationMenuItems = items)
}
