/*
 * Converts navigation menu items between the domain NavigationMenuItem and the data
 * NavigationMenuItemData by copying all five fields by name. The collection forms run each element
 * through the single-item functions, keep the input order and return an empty list for an empty
 * input. JvmName exposes these functions to Java as NavigationMenuItemDataKt.
 */
@file:JvmName("NavigationMenuItemDataKt")

package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem

fun Collection<NavigationMenuItem>.toData(): List<NavigationMenuItemData> =
    this.map { it.toData() }

fun Collection<NavigationMenuItemData>.toDomain(): List<NavigationMenuItem> =
    this.map { it.toDomain() }

fun NavigationMenuItem.toData() =
    NavigationMenuItemData(
        id = id,
        position = position,
        isVisible = isVisible,
        isCanHide = isCanHide,
        isAvailable = isAvailable
    )

fun NavigationMenuItemData.toDomain() =
    NavigationMenuItem(
        id = id,
        position = position,
        isVisible = isVisible,
        isCanHide = isCanHide,
        isAvailable = isAvailable
    )
