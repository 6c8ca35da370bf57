/*
 * Keeps the editable name, icon and icon rotation of one unit for an edit screen, changed only
 * through events passed to handleEvent. bindUnit, called directly or through UnitLoaded, must run
 * first: it stores the original unit that later edits are compared against and rebuilds the state,
 * including permissions from the access bitmask. Edit events only update the state flow. SaveClick
 * sends the changed fields to ItemSettingsUpdater and reports the outcome through the same state,
 * while DismissEvent restarts icon loading into iconsModel.
 */
package app.unitedit

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.access.UnitAccessFlag
import app.model.UnitModel
import app.sylatra.ItemSettingsUpdater
import app.usecase2.GetUnitIcons
import app.usecase2.PostAnalyticsEvent
import app.validation.isValidItemName
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class UnitEditViewModel(
    private val updateUnitProperties: ItemSettingsUpdater,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val loadIcons: GetUnitIcons
) : ViewModel() {

    companion object {
        private const val TAG = "UnitEditViewModel"
    }

    enum class NameValidation { VALID, SHORT, INCORRECT }

    /**
     * Original unit from bindUnit. While it is null, SaveClick does nothing, and comparisons treat
     * the original name and icon as null and rotation as off.
     */
    private var unit: UnitModel? = null

    /**
     * Current icon collection, kept so that a repeated DismissEvent cancels the previous collector
     * instead of running two at once.
     */
    private var iconsJob: Job? = null

    private val mutableState = MutableStateFlow(UnitEditUiState())
    val state = mutableState.asStateFlow()

    fun handleEvent(uiEvent: UnitEditEvent) {
        when (uiEvent) {
            is UnitEditEvent.UnitLoaded -> {
                bindUnit(uiEvent.unit)
            }
            is UnitEditEvent.EnterUnitName -> {
                mutableState.value = mutableState.value.copy(
                    unitName = uiEvent.unitName
                )
                // Length is checked before content, so "ab!" gives SHORT rather than INCORRECT.
                // Each rejected name still sets unitNameChanged, but validation is not consulted
                // on save.
                if (uiEvent.unitName.length < 4) {
                    mutableState.value = mutableState.value.copy(
                        unitNameValidationState = NameValidation.SHORT,
                        unitNameChanged = true
                    )
                    return
                }
                if (uiEvent.unitName.length > 50 || !isValidItemName(uiEvent.unitName)) {
                    mutableState.value = mutableState.value.copy(
                        unitNameValidationState = NameValidation.INCORRECT,
                        unitNameChanged = true
                    )
                    return
                }
                // Typing the original name back clears unitNameChanged, so SaveClick sends null
                // for the name.
                if (uiEvent.unitName != unit?.name) {
                    mutableState.value = mutableState.value.copy(
                        unitNameValidationState = NameValidation.VALID,
                        unitNameChanged = true
                    )
                } else {
                    mutableState.value = mutableState.value.copy(
                        unitNameValidationState = NameValidation.VALID,
                        unitNameChanged = false
                    )
                }
            }
            is UnitEditEvent.SaveClick -> {
                // Each field goes to updateProperties only if it differs from the bound unit;
                // otherwise it is null. An empty newUnitIcon means the icon is unchanged.
                unit?.let { unit ->
                    updateProperties(
                        unitItemId = unit.id,
                        newUnitName = if (mutableState.value.unitNameChanged) mutableState.value.unitName else null,
                        newUnitIcon = if (mutableState.value.newUnitIcon.isNotEmpty()) mutableState.value.newUnitIcon else null,
                        isIconRotated = if (mutableState.value.isIconRotatedChanged) mutableState.value.isIconRotated else null
                    )
                }

            }
            is UnitEditEvent.RotationToggled -> {
                // The stored rotation is an Int, and only 1 counts as rotated. Toggling back to
                // the stored value clears isIconRotatedChanged.
                val prevValue = unit?.isIconRotate == 1
                mutableState.value = mutableState.value.copy(
                    isIconRotated = uiEvent.isRotated,
                    isIconRotatedChanged = uiEvent.isRotated != prevValue
                )
            }
            is UnitEditEvent.ChangeIcon -> {
                // Choosing an icon whose URL equals the original resets newUnitIcon to "", so a
                // save sends no icon. The displayed unitIcon still follows the choice, and the
                // event's rotation value is applied in the same update.
                val newIcon = if (uiEvent.url != unit?.iconUrl) uiEvent.iconName else ""
                val prevValue = unit?.isIconRotate == 1
                mutableState.value = mutableState.value.copy(
                    isIconRotated = uiEvent.isIconRotated,
                    isIconRotatedChanged = uiEvent.isIconRotated != prevValue,
                    unitIcon = uiEvent.url,
                    newUnitIcon = newIcon
                )
            }
            UnitEditEvent.DismissEvent -> {
                loadUnitIcons()
            }
        }
    }

    private fun loadUnitIcons() {
        iconsJob?.cancel()
        iconsJob = viewModelScope.launch {
            // collectLatest lets every emitted result replace iconsModel. A failure is only logged
            // and keeps the previous icons.
            loadIcons.observeIcons().collectLatest { result ->
                result.fold({
                    Log.e(TAG, "Could not load icons")
                }, {
                    mutableState.value = mutableState.value.copy(iconsModel = it)
                })
            }
        }
    }

    private fun updateProperties(
        unitItemId: Long,
        newUnitName: String?,
        newUnitIcon: String?,
        isIconRotated: Boolean?
    ) {
        // Each save launches its own coroutine, and a later save does not cancel an earlier one.
        viewModelScope.launch {
            updateUnitProperties.updateItemSettings(
                unitId = unitItemId,
                customTitle = newUnitName,
                description = newUnitIcon,
                notifications = isIconRotated
            )
                .collectLatest { result ->
                    result.fold({
                        Log.e(TAG, "Could not update unit properties")
                        viewModelScope.launch {
                            mutableState.value = mutableState.value.copy(
                                isUnitPropertiesSaved = SaveResult.ERROR
                            )
                        }
                    }, {
                        // These checks use the arguments rather than the current state, so
                        // analytics reflect what was actually sent. A rotation-only change posts
                        // no event.
                        if (newUnitName != null) {
                            analyticsPostEvent.withEvent(AnalyticsEvent("unit_change_name")).execute { }
                        }
                        if (newUnitIcon != null) {
                            analyticsPostEvent.withEvent(AnalyticsEvent("unit_change_icon")).execute { }
                        }
                        viewModelScope.launch {
                            mutableState.value = mutableState.value.copy(
                                isUnitPropertiesSaved = SaveResult.SAVED_SUCCESSFULLY
                            )
                        }
                    })
                }
        }
    }

    fun bindUnit(unit: UnitModel) {
        this.unit = unit
        val userAccessLevel = unit.userAccessLevel
        // Replaces the whole state, so pending edits, loaded icons and any save result are
        // dropped. A null access level permits everything. Otherwise each permission needs its
        // flag's bit set in the level: with only EDIT_NAME set, the name is editable but the icon
        // and rotation are not.
        mutableState.value = UnitEditUiState(
            unitName = unit.name,
            unitNameEditingPermitted = (userAccessLevel == null) || userAccessLevel and UnitAccessFlag.EDIT_NAME.bit == UnitAccessFlag.EDIT_NAME.bit,
            isIconRotated = unit.isIconRotate == 1,
            unitIcon = unit.iconUrl ?: "",
            unitIconEditingPermitted = (userAccessLevel == null) || (userAccessLevel and UnitAccessFlag.EDIT_IMAGE.bit == UnitAccessFlag.EDIT_IMAGE.bit),
            unitIconRotationPermitted = (userAccessLevel == null) || (userAccessLevel and UnitAccessFlag.EDIT_OTHER.bit == UnitAccessFlag.EDIT_OTHER.bit),
        )
    }

}
