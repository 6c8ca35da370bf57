/*
 * Holds a track card's sheet state and whether its sensor and parameter sections are expanded.
 */
package com.jalberix.wialon.domain.entities

data class TrackCardConfigurationDomain(
    val state: State,
    val sensorsExpanded: Boolean,
    val parametersExpanded: Boolean
) {

    enum class State {
        EXPANDED, HALF_EXPANDED, COLLAPSED
    }
}
