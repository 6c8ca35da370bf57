/*
 * Holds the unit edit screen's state, with derived flags that combine permissions, change markers
 * and name validation.
 */
package app.unitedit

import com.jalberix.wialon.domain.entities.UnitIconsModel

data class UnitEditUiState(
    val unitName: String = "",
    val unitNameEditingPermitted: Boolean = false,
    val unitNameValidationState: UnitEditViewModel.NameValidation = UnitEditViewModel.NameValidation.VALID,
    val unitNameChanged: Boolean = false,

    val isIconRotated: Boolean = false,
    val isIconRotatedChanged: Boolean = false,

    val isUnitPropertiesSaved: SaveResult? = null,

    val unitIcon: String = "",
    val unitIconEditingPermitted: Boolean = false,
    val unitIconRotationPermitted: Boolean = false,
    val newUnitIcon: String = "",

    val iconsModel: UnitIconsModel? = null,
) {
    /**
     * An empty newUnitIcon means no new icon, so this stays false even with permission.
     */
    val hasNewUnitIcon: Boolean
        get() = unitIconEditingPermitted && newUnitIcon.isNotEmpty()

    /**
     * False for an unchanged rotation flag, even when rotation is permitted.
     */
    val canRotateIcon: Boolean
        get() = unitIconRotationPermitted && isIconRotatedChanged

    /**
     * Needs permission, a VALID state and a changed name; any other validation state gives false.
     */
    val isUnitNameSaveable: Boolean
        get() = unitNameEditingPermitted &&
                unitNameValidationState == UnitEditViewModel.NameValidation.VALID &&
                unitNameChanged
}
