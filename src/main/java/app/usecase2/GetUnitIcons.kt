package app.usecase2

import app.gateway.AppSession
import app.gateway.SettingsStore
import app.usecase.Either
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.UnitIconsModel
import kotlinx.coroutines.flow.Flow

/**
 * Фасад для загрузки иконок юнитов.
 */
class GetUnitIcons(
    private val appSettingsRepository: SettingsStore,
    private val sessionRepository: AppSession
) : UseCase<UnitIconsModel>() {

    /**
     * Создает поток событий, который эмитит текущие иконки.
     */
    fun observeIcons(): Flow<Either<Failure, UnitIconsModel>> {
        // Each run goes through executeUseCase, so the token is read again for every fetch.
        return executeUseCase {
            fetchIcons()
        }
    }

    /**
     * Uses the current auth token, so icons follow the active session.
     */
    private fun fetchIcons(): UnitIconsModel {
        return appSettingsRepository.getUnitIcons(sessionRepository.getAuthToken())
    }
}
