/*
 * Converts domain settings to data form, storing state and each tab by name.
 */
@file:JvmName("MonitoringCardSettingsDataKt")

package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain

fun MonitoringCardSettingsDomain.toDataModel() =
    MonitoringCardSettingsData(unitsShown, state.name, tabs.map { it.name})
