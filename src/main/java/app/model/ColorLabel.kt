package app.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A text shown with an optional colour dot, such as an address or geofence name.
 */
data class ColorLabel(val text: String, val color: Int?) : Parcelable, Serializable {

	override fun describeContents(): Int = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeString(text)
		if (color == null) writeInt(0) else {
			writeInt(1)
			writeInt(color)
		}
	}

	companion object CREATOR : Parcelable.Creator<ColorLabel> {
		override fun createFromParcel(parcel: Parcel): ColorLabel = parcel.run {
			ColorLabel(readString()!!, if (readInt() == 0) null else readInt())
		}

		override fun newArray(size: Int): Array<ColorLabel?> = arrayOfNulls(size)
	}
}
