/*
 * Pairs a named string value with a timestamp and passes it through Parcels in name, value,
 * timestamp order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class TimedValue(val name: String, val value: String, val timestamp: Long) : Parcelable,
    Serializable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(value)
        writeLong(timestamp)
    }

    companion object CREATOR : Parcelable.Creator<TimedValue> {
        /**
         * name and value are non-null, and the reader asserts this with !!, so both strings must
         * come from writeToParcel in that order.
         */
        override fun createFromParcel(parcel: Parcel): TimedValue = TimedValue(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong())

        override fun newArray(size: Int): Array<TimedValue?> = arrayOfNulls(size)
    }
}
