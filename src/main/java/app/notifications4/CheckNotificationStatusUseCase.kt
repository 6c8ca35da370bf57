/*
 * Decides whether push notifications can be used. A stored push token is required first.
 * AppSession.checkCredentials, called with the values from setAppInfo, then chooses between
 * Unavailable and a usable state, and isLandscape splits the usable state into Restricted or
 * Allowed. setAppInfo must run before invocation.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.AppSession
import app.gateway.NotificationRepository
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class CheckNotificationStatusUseCase(
    private val appSettingsRepository: SettingsStore,
    private val sessionRepository: AppSession,
    private val notificationRepository: NotificationRepository,
) : UseCase<NotificationStatus>() {

    private var appName: String? = null
    private var appId: String? = null
    private var device: String? = null

    /**
     * Returns MissingPushToken for an empty token before credentials are checked; otherwise Unavailable, or
     * Restricted when the session reports landscape, else Allowed.
     */
    override suspend fun invokeUseCase(): Either<Failure, NotificationStatus> {
        // If getToken returns null, this line throws NullPointerException rather than returning
        // MissingPushToken.
        val token = appSettingsRepository.getToken()!!
        if (token.isEmpty()) return EitherFactory.toLeft(Failure.MissingPushToken)
        // Any app info not set through setAppInfo throws NullPointerException here. A failed
        // credential check is not a Failure; it comes back as Right(Unavailable).
        val isAvailable = sessionRepository.checkCredentials(appName!!, appId!!, device!!)
        return if (isAvailable) {
            if (sessionRepository.isLandscape())
                EitherFactory.toRight(NotificationStatus.Restricted)
            else EitherFactory.toRight(NotificationStatus.Allowed)
        } else {
            EitherFactory.toRight(NotificationStatus.Unavailable)
        }
    }

    fun setAppInfo(
        currentAppName: String,
        currentAppId: String,
        currentDevice: String
    ): CheckNotificationStatusUseCase {
        appName = currentAppName
        appId = currentAppId
        device = currentDevice
        return this
    }
}
