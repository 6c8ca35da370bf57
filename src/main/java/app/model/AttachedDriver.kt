/*
 * Carries a driver bound to a unit across Android parcels and Java serialization. writeToParcel
 * and createFromParcel must keep the same field order: id, name, phone, bound unit id, resource
 * id.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A driver bound to a unit, as the unit info screen lists it.
 */
data class AttachedDriver(
	val id: Long,
	val name: String,
	val phone: String,
	val boundUnitId: Long,
	val resourceId: Long
) : Parcelable, Serializable {

	override fun describeContents(): Int = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeLong(id)
		writeString(name)
		writeString(phone)
		writeLong(boundUnitId)
		writeLong(resourceId)
	}

	companion object CREATOR : Parcelable.Creator<AttachedDriver> {
		override fun createFromParcel(parcel: Parcel): AttachedDriver = parcel.run {
			// A null name or phone read back from the parcel throws here.
			AttachedDriver(readLong(), readString()!!, readString()!!, readLong(), readLong())
		}

		override fun newArray(size: Int): Array<AttachedDriver?> = arrayOfNulls(size)
	}
}
