package app.navigationmenu

/**
 * What the navigation bar settings screen sends to NavigationMenuViewModel.
 */
sealed interface NavigationMenuUiEvent {
    /** The screen opened: the menu is loaded. */
    data object Load : NavigationMenuUiEvent
    /** An item was dragged from one list position to another. */
    data class Move(val from: Int, val to: Int) : NavigationMenuUiEvent
    /** The screen is left: the new order is saved. */
    data object Save : NavigationMenuUiEvent
}
