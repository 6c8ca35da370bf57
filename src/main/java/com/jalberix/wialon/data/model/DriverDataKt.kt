/*
 * Converts DriverData to domain Driver field by field, singly or across a list.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.Driver

fun DriverData.toDomainModel(): Driver =
    with(this) { Driver(id, name, phone, boundUnitId, flags, resourceId) }

fun List<DriverData>.toDomainModels() =
    this.map { it.toDomainModel() }
