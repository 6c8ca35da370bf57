/*
 * Holds one monitored item or group and moves it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order: id, name, iconUrl,
 * group flag, count-prefixed unit ids, trackSpeed, then a presence marker for userMeasureSystem.
 * The group constructor fills the first five fields from a GroupInfo. equals and hashCode cover
 * every field, so instances with equal values behave the same in sets and maps.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

class ItemModel(val id: Long, val name: String, val iconUrl: String?, val isGroup: Boolean, val unitsIds: MutableList<Long> = mutableListOf(), val trackSpeed: String? = null, val userMeasureSystem: Int? = null) : Parcelable {

	/**
	 * Marks the item as a group and takes the group's unitIds as unitsIds; trackSpeed and
	 * userMeasureSystem stay null.
	 */
	constructor(group: GroupInfo) : this(group.id, group.name, group.iconUrl, true, group.unitIds)

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		writeLong(id)
		writeString(name)
		writeString(iconUrl)
		writeInt(if (isGroup) 1 else 0)
		// The size goes first so the reader knows how many longs follow; for ids [5, 9] this
		// writes 2, 5, 9.
		writeInt(unitsIds.size)
		unitsIds.forEach { unitId -> writeLong(unitId) }
		writeString(trackSpeed)
		// A nullable Int cannot be written directly, so a 0/1 marker comes first, and
		// createFromParcel reads the marker before deciding whether to read a second int.
		if (userMeasureSystem == null) {
			writeInt(0)
		} else {
			writeInt(1)
			userMeasureSystem.let { writeInt(it) }
		}
	}

	override fun describeContents(): Int = 0

	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is ItemModel) {
			return false
		}
		if (id != other.id) {
			return false
		}
		if (name != other.name) {
			return false
		}
		if (iconUrl != other.iconUrl) {
			return false
		}
		if (isGroup != other.isGroup) {
			return false
		}
		if (unitsIds != other.unitsIds) {
			return false
		}
		if (trackSpeed != other.trackSpeed) {
			return false
		}
		if (userMeasureSystem != other.userMeasureSystem) {
			return false
		}
		return true
	}

	override fun hashCode(): Int {
		var result = id.hashCode()
		result = 31 * result + name.hashCode()
		result = 31 * result + (iconUrl?.hashCode() ?: 0)
		result = 31 * result + isGroup.hashCode()
		result = 31 * result + unitsIds.hashCode()
		result = 31 * result + (trackSpeed?.hashCode() ?: 0)
		result = 31 * result + (userMeasureSystem?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "ItemModel(id=$id, name=$name, iconUrl=$iconUrl, isGroup=$isGroup, unitsIds=$unitsIds, trackSpeed=$trackSpeed, userMeasureSystem=$userMeasureSystem)"
	}

	companion object CREATOR : Parcelable.Creator<ItemModel> {
		override fun createFromParcel(parcel: Parcel): ItemModel = parcel.run {
			ItemModel(
				readLong(),
				readString()!!,
				readString(),
				readInt() != 0,
				mutableListOf<Long>().apply { repeat(readInt()) { add(readLong()) } },
				readString(),
				if (readInt() == 0) null else readInt())
		}

		override fun newArray(size: Int): Array<ItemModel?> = arrayOfNulls(size)
	}
}
