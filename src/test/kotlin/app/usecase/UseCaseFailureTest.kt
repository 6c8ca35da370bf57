/*
 * Runs UseCase.executeUseCase under runBlocking and takes the single value of its flow. A block
 * that throws yields Either.Left with the mapped Failure, and a block that returns yields
 * Either.Right. Each Throwing instance wraps one exception, so every assertion is a separate run.
 */
package app.usecase

import app.failure.Failure
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** How a use case turns what its repository throws into the Failure that screens act on. */
class UseCaseFailureTest {

    private class Throwing(private val error: Exception) : UseCase<String>() {
        /**
         * single() needs exactly one emission, so a flow that emitted nothing, or both a value and
         * an error, would throw here instead of being compared.
         */
        fun run() = runBlocking { executeUseCase<String> { throw error }.single() }
    }

    private fun failureOf(error: Exception): Any = Throwing(error).run()

    @Test
    fun serverErrorCodesMapToTheirFailures() {
        // Only the numeric code differs between these cases: 4 and 8 both give Server, while 5
        // gives Unknown.
        assertEquals(Either.Left(Failure.Unauthorized), failureOf(ApiException(1, "")))
        assertEquals(Either.Left(Failure.Forbidden), failureOf(ApiException(7, "")))
        assertEquals(Either.Left(Failure.Server), failureOf(ApiException(4, "")))
        assertEquals(Either.Left(Failure.Server), failureOf(ApiException(8, "")))
        assertEquals(Either.Left(Failure.UnitOfflineFailure), failureOf(ApiException(101, "")))
        assertEquals(Either.Left(Failure.TrafficLimitFailure), failureOf(ApiException(14, "")))
        assertEquals(Either.Left(Failure.ServiceUnavailable), failureOf(ApiException(1001, "")))
        assertEquals(Either.Left(Failure.Unknown), failureOf(ApiException(5, "")))
    }

    @Test
    fun otherExceptionsKeepWhatTheScreenNeeds() {
        assertEquals(Either.Left(Failure.ServerError("LOCKED")), failureOf(ServerErrorException(3, "LOCKED")))
        assertEquals(Either.Left(Failure.Flagged(true)), failureOf(FlaggedException(true)))
        assertEquals(Either.Left(Failure.Aborted), failureOf(AbortException()))
        assertEquals(Either.Left(Failure.Generic), failureOf(GenericException("x")))
        // An exception type with no mapping of its own ends as Unknown, the same as the unmapped
        // ApiException code above.
        assertEquals(Either.Left(Failure.Unknown), failureOf(IllegalStateException()))
    }

    @Test
    fun resultIsRightAndFoldTakesOneBranch() {
        val useCase = object : UseCase<Int>() {
            fun run() = runBlocking { executeUseCase { 42 }.single() }
        }
        val result = useCase.run()
        assertEquals(Either.Right(42), result)
        // For a Right value fold calls only the right-hand function, which gives r42.
        assertEquals("r42", result.fold({ "l$it" }, { "r$it" }))
    }
}
