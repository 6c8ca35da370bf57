/*
 * Defines the events the FAQ screen sends to its handler: initialisation, a like flag and a
 * selected entry.
 */
package app.faq

import com.jalberix.wialon.domain.entities.Faq

sealed interface FaqUiEvent {
    data object InitUiState : FaqUiEvent
    data class Like(val like: Boolean) : FaqUiEvent
    data class SensFeedBack(val faq: Faq) : FaqUiEvent
}
