package app.model

import android.os.Parcel
import android.os.Parcelable
import app.tree.TreeParent

/**
 * A unit group as the group list shows it; units and unitIds are kept in the same order.
 */
class GroupInfo(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val units: MutableList<UnitModel> = mutableListOf(),
    val unitIds: MutableList<Long> = mutableListOf(),
    val hasCommands: Boolean = false,
    val hasReportTemplates: Boolean = false,
) : Parcelable, TreeParent<UnitModel> {

    /** In the group tree a group's rows are its units. */
    override val children: List<UnitModel>
        get() = units

    /** A group stays the same group while its id does; its units change with every report. */
    override fun equals(other: Any?): Boolean = other is GroupInfo && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun describeContents(): Int = 0

    // The group list's saved state keeps groups in a Bundle; units and ids keep their order.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(name)
        writeString(iconUrl)
        writeTypedList(units)
        writeLongArray(unitIds.toLongArray())
        writeInt(if (hasCommands) 1 else 0)
        writeInt(if (hasReportTemplates) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<GroupInfo> {
        override fun createFromParcel(parcel: Parcel): GroupInfo = parcel.run {
            GroupInfo(
                readLong(),
                readString()!!,
                readString(),
                createTypedArrayList(UnitModel.CREATOR)!!,
                createLongArray()!!.toMutableList(),
                readInt() == 1,
                readInt() == 1,
            )
        }

        override fun newArray(size: Int): Array<GroupInfo?> = arrayOfNulls(size)
    }
}
