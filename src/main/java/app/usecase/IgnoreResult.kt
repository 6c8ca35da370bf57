package app.usecase

/** Runs the use case for its effect only: its result, success or failure, is dropped. */
fun <R> UseCase<R>.ignoreResult() = execute {}
