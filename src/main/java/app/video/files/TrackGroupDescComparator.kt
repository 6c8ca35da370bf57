/*
 * Orders file groups by event time, newest first, for the files list.
 */
package app.video.files

import app.model.VideoFilesItem

class TrackGroupDescComparator : Comparator<VideoFilesItem> {
    override fun compare(o1: VideoFilesItem, o2: VideoFilesItem): Int {
        return compareValues(o2.eventTime, o1.eventTime)
    }
}
