/*
 * Entry points to the card settings screen, each with the string sent to analytics.
 */
package unitcard

enum class CameFrom(val source: String) {
    CAME_FROM_MONITORING_MENU("list"),
    CAME_FROM_SETTINGS_SCREEN("settings"),
    CAME_FROM_PROMO("promo");
}
