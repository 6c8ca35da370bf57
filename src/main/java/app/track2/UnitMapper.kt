/*
 * Converts both ItemModel and UnitModel into the same UnitUiModel. Id, name, trackSpeed and
 * userMeasureSystem are copied directly, so either source displays alike.
 */
package app.track2

import app.model.ItemModel
import app.model.UnitModel

fun ItemModel.toUiModel(): UnitUiModel {
    return UnitUiModel(
        id = id,
        name = name,
        trackSpeed = trackSpeed,
        userMeasureSystem = userMeasureSystem
    )
}

fun UnitModel.toUiModel(): UnitUiModel {
    return UnitUiModel(
        id = id,
        name = name,
        trackSpeed = trackSpeed,
        userMeasureSystem = userMeasureSystem
    )
}
