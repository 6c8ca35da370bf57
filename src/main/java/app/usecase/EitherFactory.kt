/*
 * Wraps a Failure as a Left or any value as a Right, either as extensions or through the object.
 */
package app.usecase

import app.failure.Failure

fun Failure.toLeft() = Either.Left(this)

fun <T> T.toRight() = Either.Right(this)

object EitherFactory {
    fun toLeft(failure: Failure) = failure.toLeft()

    fun <T> toRight(value: T) = value.toRight()
}
