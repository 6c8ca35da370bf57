/*
 * Parcelable pair of a time value and a SimpleTimeZone, written as a long followed by the zone in
 * Java serialized form.
 */
package app.report.template

import android.os.Parcel
import android.os.Parcelable
import java.util.SimpleTimeZone

data class ServerTimeModel(
    val time: Long,
    val timeZone: SimpleTimeZone
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ServerTimeModel> = ServerTimeModelCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(time)
        parcel.writeSerializable(timeZone)
    }

    class ServerTimeModelCreator : Parcelable.Creator<ServerTimeModel> {
        override fun createFromParcel(source: Parcel): ServerTimeModel {
            val time = source.readLong()
            // Reads in the same order as writeToParcel; the cast throws if the serialized object
            // is not a SimpleTimeZone.
            val timeZone = source.readSerializable() as SimpleTimeZone
            return ServerTimeModel(time, timeZone)
        }

        override fun newArray(size: Int): Array<ServerTimeModel?> = arrayOfNulls(size)
    }
}
