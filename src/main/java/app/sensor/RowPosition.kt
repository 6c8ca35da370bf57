package app.sensor

/**
 * A text row of the unit card that the configuration screens let the user set.
 */
enum class RowPosition {
    TITLE, SUBTITLE, BOTTOM_ROW
}
