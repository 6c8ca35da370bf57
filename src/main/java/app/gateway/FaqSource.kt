/*
 * Supplies FAQ entries as a single map keyed by Int.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.Faq

interface FaqSource {
    fun getFaqs(): Map<Int, Faq>
}
