/*
 * Converts unit card configurations between the domain and data layers, field by field. The two
 * functions mirror each other: scalars and the indicators list pass through unchanged, while each
 * sensor is rebuilt as the other layer's own Sensor type.
 */
@file:JvmName("UnitCardConfigurationDataKt")

package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.UnitCardConfigurationDomain

fun UnitCardConfigurationDomain.toDataModel() =
        UnitCardConfigurationData(
                title,
                subtitle,
                indicators,
                sensors.map {
                    // Sensor order is preserved, and a null type carries over unchanged.
                    UnitCardConfigurationData.Sensor(it.name, it.type)
                },
                bottomRow
        )

fun UnitCardConfigurationData.toDomainModel() =
        UnitCardConfigurationDomain(
                title,
                subtitle,
                indicators,
                sensors.map {
                    UnitCardConfigurationDomain.Sensor(it.name, it.type)
                },
                bottomRow
        )
