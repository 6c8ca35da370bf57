/*
 * Sends FAQ usage events (device language, opened question and answer rating) as category, action
 * and label strings to a shared listener, and drops them when no listener is set.
 */
package app.faq

import java.util.Locale
import startup.AnalyticsEventListener

object FaqAnalytics {

    private fun trackEvent(eventCategory: String, eventAction: String, eventLabel: String) {
        try {
            // The ?. call skips the event when no listener is registered, and any exception from
            // the listener is printed and swallowed, so callers never see it.
            AnalyticsEventListener.listener?.onEvent(eventCategory, eventAction, eventLabel)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun logLanguage() {
        val language: String = Locale.getDefault().language
        trackEvent("FAQ Language", "language", language)
    }

    fun logQuestion(textId: String) {
        trackEvent("FAQ", "Question", textId)
    }

    fun logAnswerRating(textId: String, helpful: Boolean) {
        // The question id goes in the action slot here, not the label.
        trackEvent("Answer rating", textId, if (helpful) "helpful" else "not helpful")
    }
}
