/*
 * Copies camera position field by field between the domain and data models.
 */
@file:JvmName("MapCameraPositionDataKt")

package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.MapCameraPositionDomain

fun MapCameraPositionDomain.toDataModel() = MapCameraPositionData(latitude, longitude, zoom, bearing)

fun MapCameraPositionData.toDomainModel() = MapCameraPositionDomain(latitude, longitude, zoom, bearing)
