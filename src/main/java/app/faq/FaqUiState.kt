/*
 * Holds the FAQ screen state: loading flag, contact and documentation links, entries, feedback
 * choice.
 */
package app.faq

import com.jalberix.wialon.domain.entities.Faq

data class FaqUiState(
    val loading: Boolean = false,
    val emailUri: String = "",
    val documentationUrl: String = "",
    val faq: List<Faq> = emptyList(),
    val like: Boolean? = null,
    val faqToSend: Faq? = null
)
