/*
 * Metadata for one video tag; every field is nullable but has no default, so each must be passed
 * explicitly.
 */
package com.jalberix.wialon.domain.entities.video

data class VideoFilesTagsDomain (
    val startTime: Long?,
    val type: String?,
    val eventTime: Long?,
    val duration: Long?,
    val manual: Int?,
    val channel: Int?,
    val dur: Long?,
    val size: Long?,
    val starred: Int?,
    val name: String?
)
