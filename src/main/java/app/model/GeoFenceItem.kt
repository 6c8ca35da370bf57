package app.model

import android.os.Parcel
import android.os.Parcelable
import app.geofence.ui.GeoFenceType
import app.usecase.Named

/**
 * A geofence as the geofence lists show it, with its bounds. Like the domain entity, isVisible is
 * kept out of equals and hashCode.
 */
data class GeoFenceItem(
    val id: Long,
    val resourceId: Long,
    override val name: String,
    val icon: String?,
    val description: String?,
    val type: Int?,
    val minX: Double?,
    val minY: Double?,
    val maxX: Double?,
    val maxY: Double?,
    val centerX: Double?,
    val centerY: Double?
) : Named(), Parcelable {

    var isVisible: Boolean = false

    /** Marked when the item is picked in the geofences list (kept out of equals and the parcel). */
    var selected: Boolean = false

    /**
     * The icon of the geofence's shape: type 1 is a line, 3 a circle, any other a polygon.
     */
    val iconRes: Int
        get() = when (type) {
            1 -> GeoFenceType.LINE
            3 -> GeoFenceType.CIRCLE
            else -> GeoFenceType.POLYGON
        }.iconRes

    /**
     * Field order here must match createFromParcel. Nullable values go through writeValue, which
     * keeps null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(resourceId)
        dest.writeString(name)
        dest.writeString(icon)
        dest.writeString(description)
        dest.writeValue(type)
        dest.writeValue(minX)
        dest.writeValue(minY)
        dest.writeValue(maxX)
        dest.writeValue(maxY)
        dest.writeValue(centerX)
        dest.writeValue(centerY)
        dest.writeInt(if (isVisible) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GeoFenceItem> {
        override fun createFromParcel(parcel: Parcel): GeoFenceItem {
            val loader = GeoFenceItem::class.java.classLoader
            return GeoFenceItem(
                id = parcel.readLong(),
                resourceId = parcel.readLong(),
                name = parcel.readString()!!,
                icon = parcel.readString(),
                description = parcel.readString(),
                type = parcel.readValue(loader) as Int?,
                minX = parcel.readValue(loader) as Double?,
                minY = parcel.readValue(loader) as Double?,
                maxX = parcel.readValue(loader) as Double?,
                maxY = parcel.readValue(loader) as Double?,
                centerX = parcel.readValue(loader) as Double?,
                centerY = parcel.readValue(loader) as Double?
            ).apply {
                isVisible = parcel.readInt() != 0
            }
        }

        override fun newArray(size: Int): Array<GeoFenceItem?> = arrayOfNulls(size)
    }
}
