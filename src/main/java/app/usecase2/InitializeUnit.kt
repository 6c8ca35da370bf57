package app.usecase2

import app.gateway.UnitRepository
import app.usecase.UseCase
import kotlinx.coroutines.launch

/**
 * Фасад инициализирует конкретный юнит, используя репозиторий.
 */
class InitializeUnit(
    private val itemRepository: UnitRepository
) : UseCase<Unit>() {

    /**
     * Инициализирует объект с переданным идентификатором.
     */
    fun initializeUnit(unitId: Long) {
        // Runs without waiting; results are discarded by UnitInitializationCollector.
        scope.launch {
            executeUseCase {
                itemRepository.refreshUnit(unitId)
            }.collect(UnitInitializationCollector)
        }
    }
}
