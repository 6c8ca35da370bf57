package app.notifications5

/**
 * Tabs of the notifications screen.
 */
enum class NotificationTab {
    /**
     * Ordinals are persisted, so reordering these constants changes which tab a stored value
     * selects.
     */
    HISTORY,
    TEMPLATES,
}
