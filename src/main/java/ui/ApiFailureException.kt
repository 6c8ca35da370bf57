package ui

/**
 * A server call that failed without an error code of its own.
 */
class ApiFailureException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
