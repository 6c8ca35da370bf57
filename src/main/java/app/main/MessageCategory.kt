package app.main

/**
 * Four message categories; declaration order fixes each constant's ordinal.
 */
enum class MessageCategory {
    EXPIRATION,
    CMS_MESSAGES,
    NOTIFICATIONS,
    REPORTS
}
