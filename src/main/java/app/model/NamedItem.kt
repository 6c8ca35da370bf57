/*
 * Carries an id, a name and an optional label between Android components as a Parcelable.
 * writeToParcel and NamedItemCreator must handle the three fields in the same order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

class NamedItem(
    val id: Long,
    val name: String,
    val label: String?
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NamedItem> = NamedItemCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(label)
    }

    class NamedItemCreator : Parcelable.Creator<NamedItem> {
        /**
         * The name is read with !!, so the parcel must hold a non-null string at that position;
         * the label may be null.
         */
        override fun createFromParcel(src: Parcel) = NamedItem(
            src.readLong(),
            src.readString()!!,
            src.readString(),
        )

        override fun newArray(size: Int): Array<NamedItem?> {
            return arrayOfNulls(size)
        }
    }
}
