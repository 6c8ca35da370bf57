/*
 * Maps the data-layer icon set onto the domain UnitIconModel, copying each field one to one and
 * passing nulls through unchanged.
 */
@file:JvmName("UnitIconDataKt")

package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.UnitIconModel

fun UnitIconData.toDomain(): UnitIconModel =
    UnitIconModel(
        defaultIcon = defaultIcon,
        redIcon = redIcon,
        purpleIcon = purpleIcon,
        blueIcon = blueIcon,
        greenIcon = greenIcon,
        yellowIcon = yellowIcon,
        grayIcon = grayIcon,
        isRotatable = isRotatable,
    )
