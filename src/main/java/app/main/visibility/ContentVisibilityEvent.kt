/*
 * Defines every user action on the content visibility screen as one sealed set of events, so a
 * `when` over them can be exhaustive.
 */
package app.main.visibility

import com.jalberix.wialon.data.model.MonitoringMode

sealed interface ContentVisibilityEvent {
    data class ChangeMonitoringMode(val monitoringMode: MonitoringMode) : ContentVisibilityEvent
    data class EnterSearchText(val text: String) : ContentVisibilityEvent
    /**
     * Events without data are objects, so each is a single shared instance compared by identity.
     */
    object ClearSearchText : ContentVisibilityEvent
    object ApplyChanges : ContentVisibilityEvent
    object NavigateBack : ContentVisibilityEvent
    data class SelectItem(val item: GroupItem) : ContentVisibilityEvent
    object SelectAllItems : ContentVisibilityEvent
    data class UnselectItem(val item: GroupItem) : ContentVisibilityEvent
    object UnselectAllItems : ContentVisibilityEvent
}
