/*
 * Syncs the subscription for the current group using the session auth token and a force-flush flag
 * set by withForceFlush.
 */
package app.usecase2

import app.gateway.AnalyticsTracker
import app.gateway.AppSession
import app.gateway.SubscriptionSync
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

/**
 * Фасад обеспечивает отправку batch-аналитики.
 */
class PostBatchAnalytics(
    private val session: AppSession,
    private val batchRepository: SubscriptionSync,
    analyticsRepository: AnalyticsTracker
) : UseCase<Unit>(analyticsRepository) {

    /**
     * False unless withForceFlush sets it; the value persists across later invocations.
     */
    private var forceFlush: Boolean = false

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        // Token and group are read fresh on each invocation.
        val token = session.getAuthToken()
        val groupId = session.getCurrentGroupId()
        batchRepository.syncSubscription(groupId, token, forceFlush)
        return EitherFactory.toRight(Unit)
    }

    fun withForceFlush(forceFlush: Boolean): PostBatchAnalytics {
        this.forceFlush = forceFlush
        return this
    }
}
