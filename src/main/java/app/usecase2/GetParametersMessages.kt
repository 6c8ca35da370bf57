/*
 * Gathers recent parameter name/value pairs for the unit IDs set by withUnitIds, retrying the
 * fetch while none qualify; without IDs it returns a MissingUnitIds failure.
 */
package app.usecase2

import app.gateway.AppSession
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import kotlinx.coroutines.delay

/**
 * Фасад получает свежие сообщения параметров для указанных юнитов.
 */
class GetParametersMessages(
    private val itemRepository: UnitRepository,
    private val session: AppSession
) : UseCase<Map<String, String>>() {

    private var unitIds: List<Long>? = null

    override suspend fun invokeUseCase(): Either<Failure, Map<String, String>> {
        val ids = unitIds ?: return EitherFactory.toLeft(Failure.MissingUnitIds)
        // With 3 attempts and 100 ms, an empty result means three fetches and two pauses, about
        // 200 ms of waiting.
        val messages = updateDataFlagsWithRetry(ids, 3, 100L)
        return EitherFactory.toRight(messages)
    }

    /**
     * Повторяет обновление сообщений, если полученных значений оказалось недостаточно.
     */
    private suspend fun updateDataFlagsWithRetry(
        unitIds: List<Long>,
        retries: Int,
        delayMillis: Long
    ): Map<String, String> {
        // Insertion-ordered; a repeated name keeps its first position but takes the latest value.
        val messages = linkedMapOf<String, String>()
        // Read once, so all attempts filter against the same reference time.
        val epochSeconds = session.getServerTime().time
        var attempt = 0

        while (attempt < retries && messages.isEmpty()) {
            attempt++
            val parameters = itemRepository.getUnitParameterDetails(unitIds, true)
            // Null entries are skipped.
            for (item in parameters) {
                if (item != null) {
                    item.forEach { parameter ->
                        if (epochSeconds - parameter.time < ONE_WEEK_SECONDS) {
                            // Kept only when under a week old: reference 1,000,000 and time
                            // 400,000 give 600,000 < 604,800.
                            messages[parameter.name] = parameter.value
                        }
                    }
                }
                // Получены значения — дальнейшие попытки не нужны
                if (messages.isNotEmpty()) attempt = retries
            }
            // Runs after every attempt with false, and its result is discarded.
            itemRepository.getUnitParameterDetails(unitIds, false)
            if (messages.isEmpty() && attempt < retries) {
                delay(delayMillis)
            }
        }

        return messages
    }

    fun withUnitIds(unitIds: List<Long>): GetParametersMessages {
        this.unitIds = unitIds
        return this
    }

    companion object {
        private const val ONE_WEEK_SECONDS = 604800L
    }
}
