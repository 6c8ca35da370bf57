/*
 * Monitoring card settings, with enum values stored as name strings.
 */
package com.jalberix.wialon.data.model

data class MonitoringCardSettingsData(
    val unitsShown: Boolean,
    val state: String,
    val tabs: List<String>
)
