/*
 * Read-only editor state: the notification's name, its units, an optional outcome and flags for
 * loading, validity, saving and unsaved changes.
 */
package notification.type

import app.model.ItemModel

interface NotificationEditor {
    val isEnabled: Boolean
    val outcome: Outcome?
    val isSaved: Boolean
    val isValid: Boolean
    val isEditable: Boolean
    val name: String
    val isLoading: Boolean
    val units: List<ItemModel>
    val isDirty: Boolean
}
