/*
 * Holds one profile field as an optional id, name and value, all nullable, and moves it through
 * Parcels and Java serialization; equals and hashCode compare all three with null-safe checks.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class ProfileFieldModel(private val id: Int? = null, val name: String? = null, val value: String? = null) : Parcelable, Serializable {

	override fun describeContents(): Int = 0

	override fun writeToParcel(dest: Parcel, flags: Int) {
		with(dest) {
			// The id goes first behind a 0/1 presence marker, matching the first read in
			// createFromParcel; name and value follow as nullable strings.
			if (id == null) {
				writeInt(0)
			} else {
				writeInt(1)
				writeInt(id)
			}
			writeString(name)
			writeString(value)
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is ProfileFieldModel) {
			return false
		}
		if (id != other.id) {
			return false
		}
		if (name != other.name) {
			return false
		}
		if (value != other.value) {
			return false
		}
		return true
	}

	override fun hashCode(): Int {
		// Each null field contributes 0, so a model built with all defaults hashes to 0.
		var result = id?.hashCode() ?: 0
		result = 31 * result + (name?.hashCode() ?: 0)
		result = 31 * result + (value?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "ProfileFieldModel(id=$id, name=$name, value=$value)"
	}

	companion object CREATOR : Parcelable.Creator<ProfileFieldModel> {
		override fun createFromParcel(parcel: Parcel): ProfileFieldModel = parcel.run {
			ProfileFieldModel(if (readInt() == 0) null else readInt(), readString(), readString())
		}

		override fun newArray(size: Int): Array<ProfileFieldModel?> = arrayOfNulls(size)
	}
}
