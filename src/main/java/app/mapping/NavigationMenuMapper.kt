package app.mapping

import app.model.NavMenuItem
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem

/**
 * Transforms [NavMenuItem] collection into domain [NavigationMenuItem] list.
 */
fun Collection<NavMenuItem>.toNavigationMenuItems(): List<NavigationMenuItem> = map { it.toNavigationMenuItem() }

/**
 * Transforms [NavMenuItem] into domain [NavigationMenuItem].
 */
fun NavMenuItem.toNavigationMenuItem(): NavigationMenuItem {
    // Positional arguments; both directions copy the same five fields, so a round trip keeps them
    // unchanged.
    return NavigationMenuItem(id, position, visible, canHide, available)
}

/**
 * Transforms domain [NavigationMenuItem] collection into [NavMenuItem] list
 */
fun Collection<NavigationMenuItem>.toMenuItemModels(): List<NavMenuItem> = map { it.toMenuItemModel() }

/**
 * Transforms domain [NavigationMenuItem] into [NavMenuItem]
 */
fun NavigationMenuItem.toMenuItemModel(): NavMenuItem {
    // The field order must match the NavMenuItem constructor.
    return NavMenuItem(id, position, isVisible, isCanHide, isAvailable)
}

object NavigationMenuMapper {
    fun toNavigationMenuItems(items: Collection<NavMenuItem>) = items.toNavigationMenuItems()

    fun toMenuItemModels(items: Collection<NavigationMenuItem>) = items.toMenuItemModels()
}
