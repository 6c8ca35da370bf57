/*
 * Groups several VideoFilesModel entries with a name, event time, type, optional time zone and a
 * selection flag, and parcels them. writeToParcel writes the model list as a count followed by
 * each model inline, then the scalar fields. VideoFilesItemCreator reads the same sequence back,
 * so the two must change together.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import java.util.SimpleTimeZone

data class VideoFilesItem(
        var videoModels: List<VideoFilesModel>,
        val name: String?,
        val eventTime: Long,
        val type: String,
        val timeZone: SimpleTimeZone?,
        var isSelected: Boolean = false
) : Parcelable {
        companion object {
                const val VERSION = 8

                @JvmField
                val CREATOR: Parcelable.Creator<VideoFilesItem> = VideoFilesItemCreator()
        }

        class VideoFilesItemCreator : Parcelable.Creator<VideoFilesItem> {

                override fun createFromParcel(parcel: Parcel): VideoFilesItem {
                        // The count tells how many VideoFilesModel records follow, and each one is
                        // decoded in place by VideoFilesModel's creator. Their bytes sit directly
                        // before the name string.
                        val size = parcel.readInt()
                        val videoFilesModelsList = ArrayList<VideoFilesModel>(size)
                        for (i in 0 until size) {
                                videoFilesModelsList += VideoFilesModel.CREATOR.createFromParcel(parcel)
                        }
                        val name = parcel.readString()
                        val eventTime = parcel.readLong()
                        // type is a non-null property, so the writer never writes null here. The
                        // !! turns a malformed parcel into a NullPointerException rather than a
                        // null type.
                        val type = parcel.readString()!!
                        val timeZone = parcel.readSerializable() as SimpleTimeZone?
                        val isSelected = parcel.readInt() != 0
                        return VideoFilesItem(
                            videoFilesModelsList, name, eventTime, type, timeZone, isSelected
                        )
                }

                override fun newArray(size: Int): Array<VideoFilesItem?> {
                        return arrayOfNulls(size)
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeInt(videoModels.size)
                videoModels.forEach { videoFilesModel ->
                        videoFilesModel.writeToParcel(dest, flags)
                }
                dest.writeString(name)
                dest.writeLong(eventTime)
                dest.writeString(type)
                dest.writeSerializable(timeZone)
                // isSelected is stored as 1 or 0 and read back as "nonzero means true". This way
                // the selection survives the round trip instead of falling back to the false
                // default.
                dest.writeInt(if (isSelected) 1 else 0)
        }
}
