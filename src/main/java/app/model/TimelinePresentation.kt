/*
 * Carries a time range as two longs, also Serializable. The range is parcelled start first and end
 * second, and the creator reads them back in that same order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class TimelinePresentation(
    val startTime: Long,
    val endTime: Long
) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimelinePresentation> = TimelinePresentationCreator()
    }

    /**
     * The output uses snake_case field names instead of the property names.
     */
    override fun toString() = "TimelinePresentation(start_time=$startTime, end_time=$endTime)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(startTime)
        dest.writeLong(endTime)
    }

    class TimelinePresentationCreator : Parcelable.Creator<TimelinePresentation> {
        override fun createFromParcel(src: Parcel) = TimelinePresentation(
            src.readLong(),
            src.readLong()
        )

        override fun newArray(size: Int): Array<TimelinePresentation?> {
            return arrayOfNulls(size)
        }
    }
}
