/*
 * Sets one analytics property to a string value; withProperty must be called before invocation.
 */
package app.usecase2

import app.gateway.AnalyticsTracker
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

/**
 * Фасад для установки произвольного свойства аналитики.
 */
class SetAnalyticsProperty(
    private val analyticsRepository: AnalyticsTracker
) : UseCase<Unit>() {

    /**
     * Reading either lateinit field before withProperty throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var propertyName: String
    private lateinit var value: String

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        analyticsRepository.setProperty(propertyName, value)
        return EitherFactory.toRight(Unit)
    }

    /**
     * Replaces both values; the builder returns the same instance.
     */
    fun withProperty(propertyName: String, value: String): SetAnalyticsProperty {
        this.propertyName = propertyName
        this.value = value
        return this
    }
}
