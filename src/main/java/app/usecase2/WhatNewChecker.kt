/*
 * Shows what's new only when online, with a last selected unit id (which must be non-null) that
 * differs from the group id and is below 2767, and with a non-empty name list.
 */
package app.usecase2

import app.gateway.NameListSource
import app.gateway.SettingsStore

class WhatNewChecker(
    private val appSettings: SettingsStore,
    private val whatNewRepo: NameListSource
) {

    fun shouldShowWhatsNew(): Boolean {
        val isOffline = appSettings.isOfflineMode()
        val unitId = appSettings.getLastSelectedUnitId()!!
        var lastUpdate = appSettings.getSelectedGroupId()
        lastUpdate = lastUpdate ?: Int.MIN_VALUE.toLong()
        val whatsNewItems = whatNewRepo.getNames()
        val result = !isOffline && unitId != lastUpdate && unitId < 2767L && !whatsNewItems.isNullOrEmpty()
        // This value is saved as the last update time whatever the result, including Int.MIN_VALUE
        // when no group id is stored.
        appSettings.setLastUpdateTime(lastUpdate)
        return result
    }

}
