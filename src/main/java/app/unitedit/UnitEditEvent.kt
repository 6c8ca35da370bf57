/*
 * Events that the edit screen sends through handleUiEvent; in the screen code shown, only
 * EnterUnitName, capped at 50 characters, and SaveClick are emitted.
 */
package app.unitedit

import app.model.UnitModel

sealed interface UnitEditEvent {

    data class UnitLoaded(
        val unit: UnitModel,
    ) : UnitEditEvent
    data class EnterUnitName(val unitName: String) : UnitEditEvent
    object SaveClick : UnitEditEvent
    object DismissEvent : UnitEditEvent
    data class ChangeIcon(val url: String, val iconName: String, val isIconRotated: Boolean) : UnitEditEvent
    data class RotationToggled(val isRotated: Boolean) : UnitEditEvent
}
