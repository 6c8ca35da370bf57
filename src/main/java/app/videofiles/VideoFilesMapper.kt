/*
 * Converts video file records from the data layer into domain entities field by field. Each file's
 * tag list goes through the same per-tag conversion.
 */
package app.videofiles

import com.jalberix.wialon.data.repository.video.VideoFilesData
import com.jalberix.wialon.data.repository.video.VideoFilesTagsData
import com.jalberix.wialon.domain.entities.video.VideoFilesDomain
import com.jalberix.wialon.domain.entities.video.VideoFilesTagsDomain

fun VideoFilesData.toDomain(): VideoFilesDomain =
    VideoFilesDomain(
        url = url,
        tags = tags.toTagsDomainList(),
        id = id
    )

/**
 * The data field channelNumber becomes the domain field channel, and every other field keeps its
 * name.
 */
fun VideoFilesTagsData.toTagsDomain(): VideoFilesTagsDomain =
    VideoFilesTagsDomain(
        startTime = startTime,
        type = type,
        eventTime = eventTime,
        duration = duration,
        manual = manual,
        channel = channelNumber,
        dur = dur,
        size = size,
        starred = starred,
        name = name
    )

/**
 * Keeps iteration order, and an empty collection gives an empty list.
 */
fun Collection<VideoFilesData>.toDomainList(): List<VideoFilesDomain> =
    map { it.toDomain() }

fun List<VideoFilesTagsData>.toTagsDomainList(): List<VideoFilesTagsDomain> =
    map { it.toTagsDomain() }
