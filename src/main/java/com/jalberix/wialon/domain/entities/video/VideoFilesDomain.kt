/*
 * One video file, with a nullable URL, its tag entries and an optional id.
 */
package com.jalberix.wialon.domain.entities.video

data class VideoFilesDomain (
    val url: String?,
    val tags: List<VideoFilesTagsDomain>,
    val id: String? = null
)
