/*
 * Video timeline: update, start and end times plus its recorded spans.
 */
package com.jalberix.wialon.data.model

data class VideoTimelineModel(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelines: List<Timeline>
)
