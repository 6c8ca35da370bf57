/*
 * A two-case result type; UseCase puts a Failure on Left and a success on Right.
 */
package app.usecase

sealed class Either<out L, out R> {
    data class Left<out L>(val l: L) : Either<L, Nothing>()
    data class Right<out R>(val r: R) : Either<Nothing, R>()

    /**
     * The result is typed Any, so callers must cast it back.
     */
    fun fold(fnLeft: (L) -> Any, fnRight: (R) -> Any): Any = when (this) {
        is Left -> fnLeft(l)
        is Right -> fnRight(r)
    }
}
