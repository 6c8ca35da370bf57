package com.jalberix.wialon.data.model

/**
 * state holds the name produced by toDataModel.
 */
data class TrackCardConfigurationData(
    val state: String,
    val sensorsExpanded: Boolean,
    val parametersExpanded: Boolean
)
