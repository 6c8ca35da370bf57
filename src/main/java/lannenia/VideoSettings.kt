/*
 * Holds a unit's camera list and is the object passed between the settings screens, through a
 * Parcel or Java serialization. Selecting and deselecting a camera change its availability and bit
 * 1 of its flags; entries are never removed. Selecting an unknown id appends a new entry and
 * re-sorts the list by id. toPresentationList turns the cameras into (id, flags, display name)
 * triples for saving.
 */
package lannenia

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class VideoSettings(
    var cameras: MutableList<CameraPresentation>
) : Parcelable, Serializable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoSettings> = VideoSettingsCreator()

        /**
         * Yields one triple per camera, in list order. A NoSuchElementException while reading the
         * flags or the name keeps the id, any flags already read and an empty name. One thrown
         * while reading the id yields zeros and an empty name.
         */
        fun VideoSettings.toPresentationList(context: Context): List<Triple<Int, Int, String>> {
            val presentationList = mutableListOf<Triple<Int, Int, String>>()
            for (camera in cameras) {
                try {
                    val cameraId = camera.id
                    var flags = 0
                    try {
                        flags = camera.flags
                        val cameraName = camera.getDisplayName(context)
                        presentationList.add(Triple(cameraId, flags, cameraName))
                    } catch (e: NoSuchElementException) {
                        presentationList.add(Triple(cameraId, flags, ""))
                    }
                } catch (e: NoSuchElementException) {
                    presentationList.add(Triple(0, 0, ""))
                }
            }
            return presentationList
        }
    }

    /**
     * Counts only cameras marked available. Deselected entries stay in the list, so this can be
     * smaller than cameras.size.
     */
    fun countSelected(): Int {
        return cameras.filter { it.isAvailable }.size
    }

    fun deselectCamera(cameraId: Int) {
        cameras.find { it.id == cameraId }?.let {
            it.isAvailable = false
            if (it.flags and 1 != 0)
                it.flags = it.flags xor 1
        }
    }

    /**
     * Example: with ids [1, 3], selecting 2 appends an available entry with flags 1, and the sort
     * gives [1, 2, 3]. Selecting 3 instead only marks it available and sets bit 1.
     */
    fun selectCamera(cameraId: Int) {
        cameras.find { it.id == cameraId }?.let {
            it.isAvailable = true
            it.flags = it.flags or 1
        } ?: run {
            cameras.add(
                CameraPresentation(
                    cameraId,
                    "",
                    1,
                    true
                )
            )
            if (cameras.size > 1)
                cameras.sortWith(CameraOrderComparator())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the count first. VideoSettingsCreator reads that count back and then that many
     * cameras, so both sides must keep this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cameras.size)
        for (value in cameras) {
            value.writeToParcel(parcel, flags)
        }
    }

    override fun toString(): String {
        return "VideoSettingsPresentation(cameras=$cameras)"
    }

    class VideoSettingsCreator : Parcelable.Creator<VideoSettings> {
        override fun createFromParcel(parcel: Parcel): VideoSettings {
            val camerasSize: Int = parcel.readInt()
            val cameras = ArrayList<CameraPresentation>(camerasSize)
            for (i in 0 until camerasSize) {
                cameras.add(CameraPresentation.CREATOR.createFromParcel(parcel))
            }
            return VideoSettings(cameras)
        }

        override fun newArray(size: Int): Array<VideoSettings?> {
            return arrayOfNulls(size)
        }
    }

    class CameraOrderComparator : Comparator<CameraPresentation> {
        override fun compare(o1: CameraPresentation, o2: CameraPresentation): Int {
            return compareValues(o1.id, o2.id)
        }
    }
}
