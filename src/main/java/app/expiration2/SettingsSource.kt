package app.expiration2

/**
 * Local store handed to AccountExpirationRepository; it declares no members of its own.
 */
interface SettingsSource
