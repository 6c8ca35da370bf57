package ui

/**
 * Process-wide alert settings: how a notification is shown and which sound and channel it uses.
 */
object AlertConfig {

    var isSoundEnabled: Boolean = true
    var isVibrationEnabled: Boolean = false
    var isPopupEnabled: Boolean = true
    var isBadgeEnabled: Boolean = true
    var isSilentMode: Boolean = false
    var soundName: String = ""
    var channelName: String = ""
}
