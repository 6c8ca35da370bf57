/*
 * An exception with an optional message; UseCase maps it and its subclasses to Failure.Generic.
 */
package app.usecase

open class GenericException(message: String = "") : Exception(message)
