/*
 * Describes one video file by URL, event time, type, channel, duration, optional name and id. It
 * parcels these as a flat sequence that VideoFilesModelCreator reads back in the same order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable

data class VideoFilesModel(
        var url: String,
        val eventTime: Long,
        val type: String,
        val channel: Int,
        val duration: Long,
        val name: String?,
        val id: String
) : Parcelable {
        companion object {
                const val VERSION = 8

                @JvmField
                val CREATOR: Parcelable.Creator<VideoFilesModel> = VideoFilesModelCreator()
        }

        class VideoFilesModelCreator : Parcelable.Creator<VideoFilesModel> {

                override fun createFromParcel(parcel: Parcel): VideoFilesModel {
                        // Kotlin evaluates arguments left to right, so each read lines up with the
                        // matching write in writeToParcel. url, type and id use !! because they
                        // are non-null properties, while name may be null.
                        return VideoFilesModel(
                            parcel.readString()!!,
                            parcel.readLong(),
                            parcel.readString()!!,
                            parcel.readInt(),
                            parcel.readLong(),
                            parcel.readString(),
                            parcel.readString()!!
                        )
                }

                override fun newArray(size: Int): Array<VideoFilesModel?> {
                        return arrayOfNulls(size)
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(url)
                dest.writeLong(eventTime)
                dest.writeString(type)
                dest.writeInt(channel)
                dest.writeLong(duration)
                // name is the only nullable field here. writeString encodes null itself, so no
                // presence flag is needed.
                dest.writeString(name)
                dest.writeString(id)
        }
}
