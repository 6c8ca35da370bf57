/*
 * Outcome passed to navigateBack when the unit edit screen closes.
 */
package app.unitedit

enum class SaveResult {
    WITHOUT_SAVE, SAVED_SUCCESSFULLY, ERROR
}
