/*
 * Orders files by ascending channel before they reach the player.
 */
package app.video.files

import app.model.VideoFilesModel

class VideoFileAscComparator : Comparator<VideoFilesModel> {
    override fun compare(o1: VideoFilesModel, o2: VideoFilesModel): Int {
        return compareValues(o1.channel, o2.channel)
    }
}
