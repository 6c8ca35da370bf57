/*
 * Maps video file records to VideoFilesModel, taking event time, type, channel, duration and name
 * from the first tag.
 */
package app.mapping

import app.model.VideoFilesModel
import com.jalberix.wialon.domain.entities.video.VideoFilesDomain

/**
 * Throws if tags is empty or a used first-tag field is null.
 */
fun VideoFilesDomain.toVideoFile(): VideoFilesModel {
    return VideoFilesModel(
        url = this.url ?: "",
        eventTime = this.tags.first().eventTime!!,
        type = this.tags.first().type!!,
        channel = this.tags.first().channel!!,
        duration = this.tags.first().duration!!,
        name = this.tags.first().name,
        id = this.id ?: ""
    )
}

fun Collection<VideoFilesDomain>.toVideoFileList() = map { it.toVideoFile() }
