/*
 * Exposes the FAQ source's map of FAQs keyed by Int as a flow, handing loadFaqs to the base
 * class's executeUseCase; a null map from the source becomes an empty map.
 */
package app.usecase2

import app.failure.Failure
import app.gateway.FaqSource
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.Faq
import kotlinx.coroutines.flow.Flow

class GetFaqs(
    private val faqRepository: FaqSource
) : UseCase<Map<Int, Faq>>() {

    private fun loadFaqs(): Map<Int, Faq> {
        return faqRepository.getFaqs() ?: emptyMap()
    }

    fun observeFaqs(): Flow<Either<Failure, Map<Int, Faq>>> {
        return executeUseCase { loadFaqs() }
    }
}
