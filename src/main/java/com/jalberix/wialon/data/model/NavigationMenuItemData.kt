/*
 * Holds one navigation menu entry's id, order and visibility flags; position defaults to -1.
 */
package com.jalberix.wialon.data.model

data class NavigationMenuItemData(
    val id: Int,
    var position: Int = -1,
    var isVisible: Boolean = true,
    val isCanHide: Boolean = true,
    var isAvailable: Boolean = true
)
