/*
 * Sends rooted-device analytics depending on two settings flags, then clears the settings cache.
 * With map tiles disabled and sound enabled it tracks the device model and a part value of "1".
 * With both disabled it tracks only "0". With map tiles enabled no event is sent, and clearCache
 * runs in all three cases.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.AnalyticsTracker
import app.gateway.SettingsStore
import app.usecase.Either
import app.usecase.EitherFactory
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent

class RootedDeviceAnalyticsUseCase(
        private val analyticsRepository: AnalyticsTracker,
        private val appSettingsRepository: SettingsStore
) : UseCase<Unit>() {

    /**
     * Must be set through setDeviceModel before any invocation that reaches the first event, or
     * reading this lateinit property throws.
     */
    private lateinit var deviceModel: String

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        if (!appSettingsRepository.isMapTilesEnabled()) {
            if (appSettingsRepository.isSoundEnabled()) {
                analyticsRepository.trackEvent(AnalyticsEvent(
                        event = "rooted_device",
                        parameter = "device_model",
                        value = deviceModel
                ))
                analyticsRepository.trackEvent(AnalyticsEvent(
                        event = "rooted_device_part",
                        parameter = "rooted_device_part",
                        value = "1"
                ))
            } else {
                analyticsRepository.trackEvent(AnalyticsEvent(
                        event = "rooted_device_part",
                        parameter = "rooted_device_part",
                        value = "0"
                ))
            }
        }
        appSettingsRepository.clearCache()
        return EitherFactory.toRight(Unit)
    }

    fun setDeviceModel(deviceModel: String): RootedDeviceAnalyticsUseCase {
        this.deviceModel = deviceModel
        return this
    }

}
