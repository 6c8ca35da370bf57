/*
 * Holds one geofence group as a tree parent whose children are its GeoFenceItem list, and makes it
 * Parcelable so it can be passed between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, including the size
 * prefix before each list. Equality and hashing use only the resource and group ids, so two models
 * with different names or children still compare equal.
 */
package app.geofence.group

import android.os.Parcel
import android.os.Parcelable
import app.model.GeoFenceItem
import app.tree.TreeParent

class GeoFencesGroupModel(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String?,
    val geoFencesIds: List<Long>,
    val isVisible: Boolean,
    val child: List<GeoFenceItem>
) : TreeParent<GeoFenceItem>, Parcelable {

    /**
     * Reports false no matter how many children the group has.
     */
    override fun isExpandable()
        = false

    override val children: List<GeoFenceItem> get() {
        return child
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(resourceId)
        dest.writeString(name)
        dest.writeString(description)
        // Each list is written as a count followed by its elements; for geoFencesIds [5, 9] this
        // writes 2, then 5, then 9, which CREATOR reads back in that order.
        dest.writeInt(geoFencesIds.size)
        for (id in geoFencesIds) {
            dest.writeLong(id)
        }
        // The boolean is stored as an int, 1 for true and 0 for false; the reader treats any
        // nonzero value as true.
        dest.writeInt(if (isVisible) 1 else 0)
        dest.writeInt(child.size)
        for (c in child) {
            // Each child writes itself inline, so GeoFenceItem.CREATOR must consume exactly what
            // the child wrote for the next child to start at the right place.
            c.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Identity is defined by resource and group id only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is GeoFencesGroupModel) return false

        if (resourceId != other.resourceId) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Combines only resourceId and id, matching equals, so equal models share a hash.
     */
    override fun hashCode(): Int {
        var result = resourceId.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "GeoFencesGroupModel(id=$id, resourceId=$resourceId, name=$name, description=$description, " +
            "geoFencesIds=$geoFencesIds, isVisible=$isVisible, child=$child)"
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GeoFencesGroupModel> =
            object : Parcelable.Creator<GeoFencesGroupModel> {

                override fun createFromParcel(parcel: Parcel): GeoFencesGroupModel {
                    val id = parcel.readLong()
                    val resourceId = parcel.readLong()
                    val name = parcel.readString()!!
                    val description = parcel.readString()
                    val size = parcel.readInt()
                    val geoFencesIds = ArrayList<Long>(size)
                    repeat(size) {
                        geoFencesIds.add(parcel.readLong())
                    }
                    val visible = parcel.readInt() != 0
                    val childrenSize = parcel.readInt()
                    val children = ArrayList<GeoFenceItem>(childrenSize)
                    repeat(childrenSize) {
                        children.add(GeoFenceItem.CREATOR.createFromParcel(parcel))
                    }
                    return GeoFencesGroupModel(
                        id,
                        resourceId,
                        name,
                        description,
                        geoFencesIds,
                        visible,
                        children
                    )
                }

                override fun newArray(size: Int): Array<GeoFencesGroupModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
