package app.faq

import androidx.compose.runtime.DisposableEffectResult

/**
 * Reports the rating given to the shown FAQ entry once the screen leaves the composition.
 */
class FaqFeedbackEffect(
    private val uiState: FaqUiState
) : DisposableEffectResult {
    /**
     * Sends an event only if both a rating and an entry exist, so leaving without rating logs
     * nothing.
     */
    override fun dispose() {
        val rating = uiState.like
        val faq = uiState.faqToSend
        if (rating != null && faq != null)
            FaqAnalytics.logAnswerRating(
                textId = faq.text_id,
                helpful = rating
            )
    }
}
