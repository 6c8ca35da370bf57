/*
 * Immutable display holder for a unit. Speed and measure system may be null.
 */
package app.track2

data class UnitUiModel(
    val id: Long,
    val name: String,
    val trackSpeed: String?,
    val userMeasureSystem: Int?
)
