/*
 * Carries an update time, a start/end window and a list of timeline entries, and converts them to
 * and from an Android Parcel. It is also marked Serializable. writeToParcel and createFromParcel
 * must keep the same field order: three longs, then an entry count, then each entry.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

data class VideoTimelineModel2(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelines: List<TimelinePresentation>
) : Parcelable, Serializable {
    override fun toString(): String {
        return "VideoTimelinePresentationModel(update_time=$updateTime, start_time=$startTime, end_time=$endTime, timelines=$timelines)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoTimelineModel2> = object : Parcelable.Creator<VideoTimelineModel2> {
            override fun createFromParcel(parcel: Parcel) = VideoTimelineModel2(
                updateTime = parcel.readLong(),
                startTime = parcel.readLong(),
                endTime = parcel.readLong(),
                timelines = MutableList(parcel.readInt()) {
                    // Each entry reads its own fields from the shared parcel position, so the
                    // count read first sets how many entries are consumed. A count of 0 gives an
                    // empty list.
                    TimelinePresentation.CREATOR
                        .createFromParcel(parcel)
                }
            )

            override fun newArray(size: Int) = arrayOfNulls<VideoTimelineModel2>(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(updateTime)
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        dest.writeInt(timelines.size)
        timelines.forEach { it.writeToParcel(dest, flags) }
    }
}
