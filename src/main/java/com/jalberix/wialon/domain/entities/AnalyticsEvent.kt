/*
 * Carries an analytics event name with an optional parameter and value.
 */
package com.jalberix.wialon.domain.entities

data class AnalyticsEvent(
    val event: String,
    val parameter: String? = null,
    val value: String? = null
)
