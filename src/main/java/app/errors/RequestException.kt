package app.errors

/**
 * Declared by repository calls whose request could not be completed.
 */
open class RequestException(message: String = "") : Exception(message)
