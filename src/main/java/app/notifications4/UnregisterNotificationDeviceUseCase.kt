/*
 * Passes the app name, app id and device stored by setAppInfo to
 * NotificationRepository.unregisterDevice and returns Right(Unit). setAppInfo returns this for
 * chaining.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class UnregisterNotificationDeviceUseCase(private val repository: NotificationRepository) :
    UseCase<Unit>() {

    private var appName: String? = null
    private var appId: String? = null
    private var device: String? = null

    /**
     * Any value not set through setAppInfo throws NullPointerException before the repository is
     * reached.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        repository.unregisterDevice(appName!!, appId!!, device!!)
        return EitherFactory.toRight(Unit)
    }

    fun setAppInfo(
        currentAppName: String,
        currentAppId: String,
        currentDevice: String
    ): UnregisterNotificationDeviceUseCase {
        this.appName = currentAppName
        this.appId = currentAppId
        this.device = currentDevice
        return this
    }
}
