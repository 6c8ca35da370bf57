package app.handlers

/**
 * The list is empty, so there is nothing to select for deletion.
 */
object DisableSelectForDeletion : ViewEvent
