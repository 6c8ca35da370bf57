/*
 * Enumerates the four item kinds and parcels each constant by its name string rather than its
 * code.
 */
package app.report.template

import android.os.Parcel
import android.os.Parcelable

enum class ItemType2(private val code: Int) : Parcelable {
    UNITS(0), GROUPS(1), GEOFENCES(2), GEOFENCES_GROUPS(3);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemType2> = ItemTypeCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    class ItemTypeCreator : Parcelable.Creator<ItemType2> {
        /**
         * Throws when the stored string is null or names no constant, so renaming a constant
         * changes what can be read back.
         */
        override fun createFromParcel(parcel: Parcel): ItemType2 = ItemType2.valueOf(parcel.readString()!!)
        override fun newArray(size: Int): Array<ItemType2?> = arrayOfNulls(size)
    }

}
