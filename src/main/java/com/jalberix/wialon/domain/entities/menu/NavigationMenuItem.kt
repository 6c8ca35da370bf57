package com.jalberix.wialon.domain.entities.menu

/**
 * Item of the navigation menu. Position -1 means not placed yet.
 */
data class NavigationMenuItem(
    val id: Int,
    var position: Int = -1,
    var isVisible: Boolean = true,
    val isCanHide: Boolean = true,
    var isAvailable: Boolean = true
)
