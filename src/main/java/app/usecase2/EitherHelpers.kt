package app.usecase2

import app.failure.Failure
import app.usecase.toLeft
import app.usecase.toRight

/**
 * Wraps the block's result as Right; the use cases of this package call these without a receiver.
 */
fun <T> toRight(block: () -> T) = block().toRight()

fun toLeft(failure: Failure) = failure.toLeft()
