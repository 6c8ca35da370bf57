/*
 * Holds one sensor of a unit as a mutable data class that can travel both as a Parcelable and
 * through Java serialization. writeToParcel writes the fields in constructor order, and
 * SensorModelCreator reads them back in exactly that order. Adding or moving a field therefore
 * means changing both sides together.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class SensorModel(
    var unitId: Long,
    var sensorId: Long,
    var name: String?,
    var type: String?,
    var description: String?,
    var metrics: String?,
    var sensorFlags: Int?,
    var parameter: String?,
    var appearInPopup: Boolean?,
    var position: Int?,
    var value: String?
): Parcelable, Serializable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SensorModel> = SensorModelCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(unitId)
        dest.writeLong(sensorId)
        dest.writeString(name)
        dest.writeString(type)
        dest.writeString(description)
        dest.writeString(metrics)
        // The var property is copied to a local so Kotlin can smart-cast it to Int after the null
        // check.
        val sensorFlags = sensorFlags
        // Nullable primitives use a presence marker. For example, null writes just 0, while 5
        // writes 1 and then 5. The creator reads the marker and reads the next int only when the
        // marker is non-zero.
        if (sensorFlags == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(sensorFlags)
        }
        dest.writeString(parameter)
        val appearInPopup = appearInPopup
        if (appearInPopup == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // After its marker, the Boolean itself is stored as 1 or 0.
            dest.writeInt(if (appearInPopup) 1 else 0)
        }
        val position = position
        if (position == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(position)
        }
        dest.writeString(value)
    }

    class SensorModelCreator : Parcelable.Creator<SensorModel> {
        override fun createFromParcel(src: Parcel) = SensorModel(
            src.readLong(),
            src.readLong(),
            src.readString(),
            src.readString(),
            src.readString(),
            src.readString(),
            src.readInt().takeIf { it != 0 }?.let { src.readInt() },
            src.readString(),
            src.readInt().takeIf { it != 0 }?.let { src.readInt() != 0 },
            src.readInt().takeIf { it != 0 }?.let { src.readInt() },
            src.readString(),
        )

        override fun newArray(size: Int): Array<SensorModel?> {
            return arrayOfNulls(size)
        }
    }
}
