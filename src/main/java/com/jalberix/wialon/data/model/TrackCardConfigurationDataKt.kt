@file:JvmName("TrackCardConfigurationDataKt")

package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain

/**
 * The state is stored by name.
 */
fun TrackCardConfigurationDomain.toDataModel() =
    TrackCardConfigurationData(state.name, sensorsExpanded, parametersExpanded)

/**
 * valueOf throws if the stored name matches no State.
 */
fun TrackCardConfigurationData.toDomainModel() =
    TrackCardConfigurationDomain(
        TrackCardConfigurationDomain.State.valueOf(state),
        sensorsExpanded,
        parametersExpanded
    )
