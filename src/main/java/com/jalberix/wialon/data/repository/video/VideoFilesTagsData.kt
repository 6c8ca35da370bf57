/*
 * Tag entry held in a video file's tag list; every field is nullable and defaults to null, so it
 * can be built empty and filled in later.
 */
package com.jalberix.wialon.data.repository.video

data class VideoFilesTagsData(
     var startTime: Long? = null,
     var type: String? = null,
     var eventTime: Long? = null,
     var duration: Long? = null,
     var manual: Int? = null,
     var channelNumber: Int? = null,
     var dur: Long? = null,
     var size: Long? = null,
     var starred: Int? = null,
     var name: String? = null
)
