/*
 * Carries a sensor's display state, including a list of value intervals, as a Parcelable and
 * Serializable data class. writeToParcel writes the scalar fields first. It then writes the list
 * size followed by each IntervalDescription's own parcel form, and finally appearInPopup.
 * SensorStateCreator reads the same sequence and rebuilds the list by calling the nested creator
 * once per counted element.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class SensorState2(
    val sensorId: Long,
    val type: String,
    val name: String,
    val value: String,
    val areTextParams: Boolean,
    val intervalDescriptions: List<IntervalDescription>,
    val appearInPopup: Boolean
): Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SensorState2> = SensorStateCreator()
    }

    override fun toString(): String {
        return "SensorState(sensorId=$sensorId, type=$type, name=$name, value=$value, areTextParams=$areTextParams, intervalDescriptions=$intervalDescriptions, appearInPopup=$appearInPopup)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(sensorId)
        dest.writeString(type)
        dest.writeString(name)
        dest.writeString(value)
        dest.writeInt(if (areTextParams) 1 else 0)
        // The count written here tells the creator how many nested entries to read before it
        // reaches appearInPopup.
        dest.writeInt(intervalDescriptions.size)
        intervalDescriptions.forEach {
            it.writeToParcel(dest, flags)
        }

        dest.writeInt(if (appearInPopup) 1 else 0)
    }

    /**
     * One interval of a sensor's values, with an optional color and optional text.
     */
    data class IntervalDescription(
        val value: String,
        val color: Int?,
        val text: String?
    ) : Parcelable, Serializable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<IntervalDescription> = IntervalDescriptionCreator()
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(value)
            // The argument is evaluated before the outer write. A non-null color therefore writes
            // 1 and then the color, so 255 gives 1, 255. A null color writes a single 0, which
            // matches the creator's marker check.
            dest.writeInt(
                color
                    ?.also { dest.writeInt(1) }
                    ?: 0
            )
            dest.writeString(text)
        }

        class IntervalDescriptionCreator : Parcelable.Creator<IntervalDescription> {
            override fun createFromParcel(src: Parcel) = IntervalDescription(
                src.readString()!!,
                src.readInt().takeIf { it != 0 }?.let { src.readInt() },
                src.readString(),
            )

            override fun newArray(size: Int): Array<IntervalDescription?> {
                return arrayOfNulls(size)
            }
        }
    }

    class SensorStateCreator : Parcelable.Creator<SensorState2> {
        override fun createFromParcel(src: Parcel): SensorState2 {
            val sensorId = src.readLong()
            // type, name and value are read with !!, matching their non-null declaration. A null
            // string at these positions would throw.
            val type = src.readString()!!
            val name = src.readString()!!
            val value = src.readString()!!
            val areTextParams = src.readInt() != 0
            val intervalDescriptions = MutableList(src.readInt()) {
                IntervalDescription.CREATOR.createFromParcel(src)
            }
            val appearInPopup = src.readInt() != 0
            return SensorState2(sensorId, type, name, value, areTextParams, intervalDescriptions, appearInPopup)
        }

        override fun newArray(size: Int): Array<SensorState2?> {
            return arrayOfNulls(size)
        }
    }
}
