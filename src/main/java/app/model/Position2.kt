/*
 * Carries one location fix (coordinates, altitude, accuracy, course, satellite count, time) and an
 * optional flag, through both Parcels and Java serialization.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class Position2(val lat: Double, val lng: Double, val altitude: Double, val accuracy: Int, val course: Int, val satellites: Int, val time: Long, private val flag: Long?) : Parcelable, Serializable {

	override fun describeContents(): Int = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeDouble(lat)
		writeDouble(lng)
		writeDouble(altitude)
		writeInt(accuracy)
		writeInt(course)
		writeInt(satellites)
		writeLong(time)
		// flag is nullable, so a 0/1 marker comes first, and createFromParcel reads the long only
		// when the marker is nonzero.
		if (flag == null) writeInt(0) else {
			writeInt(1)
			writeLong(flag)
		}
	}

	/**
	 * Includes only coordinates, course, time and flag; altitude, accuracy and satellites are left
	 * out.
	 */
	override fun toString(): String = with(StringBuilder()) {
		append("lat = $lat")
		append(", lng = $lng")
		append(", course = $course")
		append(", time = $time")
		append(", flag = $flag")
		toString()
	}

	companion object CREATOR : Parcelable.Creator<Position2> {
		override fun createFromParcel(parcel: Parcel): Position2 = parcel.run {
			Position2(readDouble(), readDouble(), readDouble(), readInt(), readInt(), readInt(), readLong(), if (readInt() == 0) null else readLong())
		}

		override fun newArray(size: Int): Array<Position2?> = arrayOfNulls(size)
	}
}
