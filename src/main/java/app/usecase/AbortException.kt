package app.usecase

/**
 * Used to indicate that an operation was canceled.
 */
class AbortException : Exception()
