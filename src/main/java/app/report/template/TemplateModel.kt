/*
 * Report template value bound to a resource and an item type, with optional lists of unit, group,
 * unit-by-group and geofence bindings, made Parcelable by hand. writeToParcel and
 * TemplateModelCreator must write and read the nine fields in the same order. As a data class, its
 * equality covers all of them.
 */
package app.report.template

import android.os.Parcel
import android.os.Parcelable
import app.usecase.Named

data class TemplateModel(
    val id: Long,
    val itemType: ItemType2,
    override val name: String,
    val resourceId: Long,
    val unitBindings: List<Long>?,
    val groupsBindings: List<Long>?,
    val unitsByGroupBindings: List<Long>?,
    val geoFencesBinding: List<String>?,
    val geoFencesGroupBinding: List<String>?
) : Named(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateModel> = TemplateModelCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // The item type goes first as its enum name and is read back by ItemType2.CREATOR.
        itemType.writeToParcel(parcel, flags)
        parcel.writeString(name)
        parcel.writeLong(resourceId)
        // Each nullable Long list writes a flag, 0 for null or 1 for present, then its size and
        // its values. Example: unitBindings null and groupsBindings [3, 8] write 0, then 1, 2, 3,
        // 8.
        if (unitBindings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unitBindings.size)
            unitBindings.forEach {
                parcel.writeLong(it)
            }
        }
        if (groupsBindings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(groupsBindings.size)
            groupsBindings.forEach {
                parcel.writeLong(it)
            }
        }
        if (unitsByGroupBindings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(unitsByGroupBindings.size)
            unitsByGroupBindings.forEach {
                parcel.writeLong(it)
            }
        }
        // String lists use Parcel's own null handling, so they need no separate flag.
        parcel.writeStringList(geoFencesBinding)
        parcel.writeStringList(geoFencesGroupBinding)

    }

    class TemplateModelCreator : Parcelable.Creator<TemplateModel> {
        override fun createFromParcel(source: Parcel): TemplateModel {
            val id = source.readLong()
            val itemType = ItemType2.CREATOR.createFromParcel(source)
            // The name must be present; a null string here throws.
            val name = source.readString()!!
            val resourceId = source.readLong()
            // Each flag must be read before the size, or every later field is read from the wrong
            // position.
            val units = if (source.readInt() == 0) {
                null
            } else {
                val unitsSize = source.readInt()
                val unitsBindings = mutableListOf<Long>()
                // Values are appended in the order they were written, so the order of the bindings
                // is kept on the way back.
                for (i in 0 until unitsSize) {
                    val value = source.readLong()
                    unitsBindings.add(value)
                }
                unitsBindings
            }
            val groups = if (source.readInt() == 0) {
                null
            } else {
                val groupsSize = source.readInt()
                val groupsBindings = mutableListOf<Long>()
                for (i in 0 until groupsSize) {
                    val value = source.readLong()
                    groupsBindings.add(value)
                }
                groupsBindings
            }
            val unitsByGroupBindings = if (source.readInt() == 0) {
                null
            } else {
                val unitsByGroupSize = source.readInt()
                val unitsByGroupsBindings = mutableListOf<Long>()
                for (i in 0 until unitsByGroupSize) {
                    val value = source.readLong()
                    unitsByGroupsBindings.add(value)
                }
                unitsByGroupsBindings
            }
            // createStringArrayList returns null for a list that writeStringList wrote as null.
            val geoFencesBindings = source.createStringArrayList()
            val geoFencesGroupBindings = source.createStringArrayList()

            return TemplateModel(
                id, itemType, name, resourceId, units, groups, unitsByGroupBindings,
                geoFencesBindings, geoFencesGroupBindings
            )
        }

        override fun newArray(size: Int): Array<TemplateModel?> = arrayOfNulls(size)
    }

}
