package app.errors

/**
 * Declared by use cases and repositories that may fail for a reason of their own.
 */
open class UseCaseException(message: String = "") : Exception(message)
