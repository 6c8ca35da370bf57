/*
 * Implements SettingsSource around SessionPreferences and adds no members of its own.
 */
package app.settings

import app.expiration2.SettingsSource
import com.jalberix.wialon.local.preferences.SessionPreferences

class PreferencesSettings(
    private val preferences: SessionPreferences
) : SettingsSource
