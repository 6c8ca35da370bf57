/*
 * Carries a numeric API error code, which UseCase maps to a specific Failure.
 */
package app.usecase

open class ApiException(val code: Int, message: String) : Exception(message)
