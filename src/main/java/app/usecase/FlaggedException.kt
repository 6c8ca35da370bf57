/*
 * An exception that carries a retry flag, which UseCase turns into Failure.Flagged.
 */
package app.usecase

class FlaggedException(val isRetryable: Boolean) : Exception()
