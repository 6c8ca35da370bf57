/*
 * Passes the app name, app id and device stored by setAppInfo to
 * NotificationRepository.refreshDevice, then returns Right(Unit) once that call completes.
 * setAppInfo returns this for chaining. The stored values persist across runs until setAppInfo is
 * called again.
 */
package app.notifications4

import app.failure.Failure
import app.gateway.NotificationRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase

class RefreshNotificationDeviceUseCase(private val notificationRepository: NotificationRepository) :
    UseCase<Unit>() {

    private var appName: String? = null
    private var appId: String? = null
    private var device: String? = null

    /**
     * setAppInfo must run first; any unset value throws NullPointerException before
     * refreshDevice is called.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        notificationRepository.refreshDevice(appName!!, appId!!, device!!)
        return EitherFactory.toRight(Unit)
    }

    fun setAppInfo(
        currentAppName: String,
        currentAppId: String,
        currentDevice: String
    ): RefreshNotificationDeviceUseCase {
        this.appName = currentAppName
        this.appId = currentAppId
        this.device = currentDevice
        return this
    }
}
