/*
 * Mutable video file record with a nullable id and url and an editable tag list.
 */
package com.jalberix.wialon.data.repository.video

data class VideoFilesData(
    var id: String?,
    var url: String?,
    var tags: MutableList<VideoFilesTagsData>
)
