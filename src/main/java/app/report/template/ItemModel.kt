/*
 * Represents a report target item (a unit, group, geofence or geofence group) as a hand-written
 * Parcelable value, built from domain objects by the companion factories. writeToParcel and
 * ItemModelCreator must agree on one field order. equals, hashCode and toString cover the six
 * constructor properties only.
 */
package app.report.template

import android.os.Parcel
import android.os.Parcelable
import app.model.GeoFenceItem
import app.model.GroupInfo
import app.usecase.Named
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

class ItemModel(
    val id: Long,
    override val name: String,
    val iconUrl: String? = null,
    val itemType: ItemType2? = null,
    val itemIds: List<Long>? = null,
    private val isChecked: Boolean = false
) : Named(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemModel> = ItemModelCreator()

        /**
         * The item takes the group's unitIds as its itemIds.
         */
        fun fromGroup(group: GroupInfo): ItemModel =
            ItemModel(group.id, group.name, group.iconUrl, ItemType2.GROUPS, group.unitIds)

        /**
         * type and resourceId are set after construction because they are not constructor
         * parameters; no itemIds are given.
         */
        fun fromGeoFence(geoFence: GeoFenceItem): ItemModel =
            ItemModel(geoFence.id, geoFence.name, geoFence.icon, ItemType2.GEOFENCES).apply {
                type = geoFence.type
                resourceId = geoFence.resourceId
            }

        /**
         * No icon is passed, so iconUrl stays null.
         */
        fun fromGeoFencesGroup(geoFence: GeoFencesGroup): ItemModel =
            ItemModel(geoFence.geoFencesGroupId, geoFence.name, itemType = ItemType2.GEOFENCES_GROUPS).apply {
                resourceId = geoFence.resourceId
            }
    }

    /**
     * Not written by writeToParcel and not part of equals or hashCode, so an item read back from a
     * parcel has both as null.
     */
    var type: Int? = null
    var resourceId: Long? = null

    override fun describeContents(): Int = 0

    /**
     * Each nullable field is preceded by an int flag, 0 for null and 1 for present, and a list
     * also writes its size before its values. Example: itemType null and itemIds [5, 7] write 0,
     * then 1, 2, 5, 7, then the isChecked int.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        if (itemType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            itemType.writeToParcel(parcel, flags)
        }
        if (itemIds == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(itemIds.size)
            itemIds.forEach {
                parcel.writeLong(it)
            }
        }
        parcel.writeInt(if (isChecked) 1 else 0)
    }

    class ItemModelCreator : Parcelable.Creator<ItemModel> {
        override fun createFromParcel(source: Parcel): ItemModel {
            val id = source.readLong()
            // A null name becomes an empty string because name is non-null.
            val name = source.readString().orEmpty()
            val icon = source.readString()
            val type = source.readInt()
            val itemType = if (type == 0) {
                null
            } else {
                ItemType2.CREATOR.createFromParcel(source)
            }
            // Reads the same presence flag and size that writeToParcel wrote, then rebuilds the
            // list in its original order.
            val typesId = source.readInt()
            val itemIds = if (typesId == 0) {
                null
            } else {
                val size = source.readInt()
                val typesArray = mutableListOf<Long>()
                for (i in 0 until size) {
                    val value = source.readLong()
                    typesArray.add(value)
                }
                typesArray
            }
            val isChecked = source.readInt() != 0
            return ItemModel(id, name, icon, itemType, itemIds, isChecked)
        }

        override fun newArray(size: Int): Array<ItemModel?> = arrayOfNulls(size)
    }

    /**
     * Lists are compared by content, so two items with equal id lists in the same order match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemModel) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (iconUrl != other.iconUrl) return false
        if (itemType != other.itemType) return false
        if (itemIds != other.itemIds) return false
        if (isChecked != other.isChecked) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + (itemType?.hashCode() ?: 0)
        result = 31 * result + (itemIds?.hashCode() ?: 0)
        result = 31 * result + isChecked.hashCode()
        return result
    }

    override fun toString(): String {
        return "ItemModel(id=$id, name=$name, iconUrl=$iconUrl, itemType=$itemType, itemIds=$itemIds, isChecked=$isChecked)"
    }

}
