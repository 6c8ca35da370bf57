/*
 * Holds one unit's data: identifiers, phone numbers, counters, sensors, custom and admin fields,
 * and video capabilities. It can travel between Android components as a Parcel, or through Java
 * serialization. writeToParcel flattens the fields in one fixed sequence, and
 * CREATOR.createFromParcel reads them back in that same sequence, so both sides must change
 * together; adding or reordering a field on only one side shifts every later read. Nullable values
 * carry an int presence flag, lists and maps carry a flag then a count, and booleans travel as 0
 * or 1 ints. Only position, videoSettings and attachedDrivers are mutable after construction.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import kotlin.Pair as Pair2
import app.usecase.Named
import lannenia.VideoSettings
import java.io.Serializable
import java.util.LinkedHashMap
import java.util.SimpleTimeZone

/**
 * The name property implements the member declared by Named. Because this is a data class, equals,
 * hashCode and copy cover every constructor property, including the three var ones, so reassigning
 * position, videoSettings or attachedDrivers changes equality. The userMeasureSystem default of 1
 * applies only when a caller omits that argument.
 */
data class UnitModel(
    val id: Long,
    val uid: String?,
    override val name: String,
    val hardware: Long?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String?,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val userMeasureSystem: Int? = 1,
    var position: Position2?,
    val state: UnitStateModel?,
    val sensors: List<SensorModel>?,
    val profileFields: List<ProfileFieldModel>?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val gprsCounter: Long?,
    val trailer: List<Pair2<String, String>>? = null,
    val parameters: List<TimedValue>? = null,
    val customFields: Map<Long, Pair2<String, String>>? = null,
    val adminFields: Map<Long, Pair2<String, String>>? = null,
    val isIconRotate: Int? = null,
    val address: List<ColorLabel>? = null,
    val showDirection: Boolean = false,
    val hasCommands: Boolean = false,
    val hasReportTemplates: Boolean = false,
    val connectionStatus: Int?,
    val serverTimeInMs: Long? = null,
    val serverTimeZone: SimpleTimeZone? = null,
    val lastMessageTime: Long?,
    val videoCommands: List<String>? = null,
    var videoSettings: VideoSettings? = null,
    val videoTimeline: VideoTimelineModel2? = null,
    var attachedDrivers: List<AttachedDriver>? = null,
    val trackSpeed: String? = null,
    val isVideoUnit: Boolean  = false,
    val hasVideoLivestreams: Boolean = false,
    val hasVideoPlayback: Boolean = false,
    val hasVideoFiles: Boolean = false,
    val hasFullVideoManagementAccess: Boolean = false
): Named(), Parcelable, Serializable {
    companion object {
        /**
         * Builds a placeholder with id -1, an empty name, and every required nullable argument
         * null. userMeasureSystem is passed explicitly as null, so it does not get its default of
         * 1. The optional parameters keep their declared defaults of null or false.
         */
        fun createDefault(): UnitModel {
            return UnitModel(
                id = -1L,
                uid = null,
                name = "",
                hardware = null,
                firstPhoneNumber = null,
                secondPhoneNumber = null,
                iconUrl = null,
                changeIconCounter = null,
                userAccessLevel = null,
                measureSystem = null,
                userMeasureSystem = null,
                position = null,
                state = null,
                sensors = null,
                profileFields = null,
                mileageCounter = null,
                engineHoursCounter = null,
                gprsCounter = null,
                connectionStatus = null,
                lastMessageTime = null
            )
        }

        @JvmField val CREATOR = object : Parcelable.Creator<UnitModel> {
            // Kotlin evaluates named arguments in the order they are written here, so each read
            // consumes the next value that writeToParcel produced; the order of these lines is the
            // parcel layout. For example, a hardware value of 42 was written as int 1 then long
            // 42, so the check reads 1 and readLong returns 42, while a null was written as a lone
            // 0 and nothing more is consumed. readString()!! for name throws if null sits at that
            // position.
            override fun createFromParcel(parcel: Parcel) = UnitModel(
                id = parcel.readLong(),
                uid = parcel.readString(),
                name = parcel.readString()!!,
                hardware = if (parcel.readInt() == 0) null else parcel.readLong(),
                firstPhoneNumber = parcel.readString(),
                secondPhoneNumber = parcel.readString(),
                iconUrl = parcel.readString(),
                changeIconCounter = if (parcel.readInt() == 0) null else parcel.readInt(),
                userAccessLevel = if (parcel.readInt() == 0) null else parcel.readLong(),
                measureSystem = if (parcel.readInt() == 0) null else parcel.readInt(),
                userMeasureSystem = if (parcel.readInt() == 0) null else parcel.readInt(),
                position = if (parcel.readInt() == 0) null else Position2.CREATOR.createFromParcel(parcel),
                state = if (parcel.readInt() == 0) null else UnitStateModel.CREATOR.createFromParcel(parcel),
                sensors = if (parcel.readInt() == 0) null else List(parcel.readInt()) { SensorModel.CREATOR.createFromParcel(parcel) },
                profileFields = if (parcel.readInt() == 0) null else List(parcel.readInt()) { ProfileFieldModel.CREATOR.createFromParcel(parcel) },
                mileageCounter = if (parcel.readInt() == 0) null else parcel.readLong(),
                engineHoursCounter = if (parcel.readInt() == 0) null else parcel.readLong(),
                gprsCounter = if (parcel.readInt() == 0) null else parcel.readLong(),
                trailer = if (parcel.readInt() == 0) null else List(parcel.readInt()) { parcel.readSerializable() as Pair2<String, String> },
                parameters = if (parcel.readInt() == 0) null else List(parcel.readInt()) { TimedValue.CREATOR.createFromParcel(parcel) },
                customFields = if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    LinkedHashMap<Long, Pair2<String, String>>(size).apply {
                        // The map is pre-sized to the written count and filled in the order the
                        // entries were written, which LinkedHashMap keeps for iteration. Each
                        // entry is a long key followed by a serialized pair, and the cast checks
                        // only that the value is a Pair, not the types of its components.
                        repeat(size) {
                            put(parcel.readLong(), parcel.readSerializable() as Pair2<String, String>)
                        }
                    }
                },
                adminFields = if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
                    LinkedHashMap<Long, Pair2<String, String>>(size).apply {
                        // Admin fields use the same key-then-serialized-pair layout and are read
                        // right after custom fields, matching the write order.
                        repeat(size) {
                            put(parcel.readLong(), parcel.readSerializable() as Pair2<String, String>)
                        }
                    }
                },
                isIconRotate = if (parcel.readInt() == 0) null else parcel.readInt(),
                address = if (parcel.readInt() == 0) null else List(parcel.readInt()) { ColorLabel.CREATOR.createFromParcel(parcel) },
                showDirection = parcel.readInt() != 0,
                hasCommands = parcel.readInt() != 0,
                hasReportTemplates = parcel.readInt().let { it != 0 },
                connectionStatus = if (parcel.readInt() == 0) null else parcel.readInt(),
                serverTimeInMs = if (parcel.readInt() == 0) null else parcel.readLong(),
                serverTimeZone = parcel.readSerializable() as SimpleTimeZone?,
                lastMessageTime = if (parcel.readInt() == 0) null else parcel.readLong(),
                videoCommands = parcel.createStringArrayList(),
                videoSettings = if (parcel.readInt() == 0) null else VideoSettings.CREATOR.createFromParcel(parcel),
                videoTimeline = if (parcel.readInt() == 0) null else VideoTimelineModel2.CREATOR.createFromParcel(parcel),
                attachedDrivers = if (parcel.readInt() == 0) null else List(parcel.readInt()) { AttachedDriver.CREATOR.createFromParcel(parcel) },
                trackSpeed = parcel.readString(),
                isVideoUnit = parcel.readInt() != 0,
                hasVideoLivestreams = parcel.readInt() != 0,
                hasVideoPlayback = parcel.readInt() != 0,
                hasVideoFiles = parcel.readInt() != 0,
                hasFullVideoManagementAccess = parcel.readInt() != 0,
            )

            // Supplies a typed array of nulls of the requested size, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int) = arrayOfNulls<UnitModel>(size)
        }
    }

    // Reports no special contents such as file descriptors for this object.
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a presence flag: 0 for null, 1 when a value follows
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // with(dest) makes the bare writeX calls act on dest, while nested models receive dest
        // explicitly so they append to the same parcel.
        with(dest) {
            writeLong(id)
            writeString(uid)
            writeString(name)

            // A hardware value of 42 is written as int 1 followed by long 42, and a null as a
            // single int 0; createFromParcel mirrors this with its readInt() == 0 check.
            if (hardware == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(hardware)
            }

            writeString(firstPhoneNumber)
            writeString(secondPhoneNumber)
            writeString(iconUrl)

            if (changeIconCounter == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(changeIconCounter)
            }

            if (userAccessLevel == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(userAccessLevel)
            }

            if (measureSystem == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(measureSystem)
            }

            if (userMeasureSystem == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(userMeasureSystem)
            }

            if (position == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // position is a var, so Kotlin cannot smart-cast it after the null check, and the
                // !! asserts it is still non-null here.
                position!!.writeToParcel(dest, flags)
            }

            if (state == null) {
                writeInt(0)
            } else {
                writeInt(1)
                state!!.writeToParcel(dest, flags)
            }

            if (sensors == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The count precedes the elements so that List(size) in the reader knows how many
                // SensorModel records to consume. Three sensors produce 1, 3, then three records,
                // while an empty list produces 1, 0 and reads back as an empty list rather than
                // null.
                writeInt(sensors.size)

                for (sensor in sensors) {
                    sensor.writeToParcel(dest, flags)
                }
            }

            if (profileFields == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(profileFields.size)

                for (profileField in profileFields) {
                    profileField.writeToParcel(dest, flags)
                }
            }

            if (mileageCounter == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(mileageCounter)
            }

            if (engineHoursCounter == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(engineHoursCounter)
            }

            if (gprsCounter == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(gprsCounter)
            }

            if (trailer == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(trailer.size)

                for (trailerPair in trailer) {
                    // Each pair goes through Java serialization instead of being written field by
                    // field; kotlin.Pair implements Serializable, and the reader casts the result
                    // back to a pair.
                    writeSerializable(trailerPair)
                }
            }

            if (parameters == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(parameters.size)

                for (parametersValue in parameters) {
                    parametersValue.writeToParcel(dest, flags)
                }
            }

            if (customFields == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(customFields.size)

                // Entries follow the map's own iteration order, each as a long key and then the
                // serialized pair, which the reader inserts into a LinkedHashMap in that order.
                for ((customFieldKey, customFieldValue) in customFields) {
                    writeLong(customFieldKey)
                    writeSerializable(customFieldValue)
                }
            }

            if (adminFields == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(adminFields.size)

                for ((adminFieldKey, adminFieldValue) in adminFields) {
                    writeLong(adminFieldKey)
                    writeSerializable(adminFieldValue)
                }
            }

            if (isIconRotate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(isIconRotate)
            }

            if (address == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(address.size)

                for (colorLabel in address) {
                    colorLabel.writeToParcel(dest, flags)
                }
            }

            // Non-null booleans need no presence flag; each is a single int, and the reader treats
            // any non-zero value as true.
            writeInt(if (showDirection) 1 else 0)
            writeInt(if (hasCommands) 1 else 0)
            writeInt(if (hasReportTemplates) 1 else 0)

            if (connectionStatus == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(connectionStatus)
            }

            if (serverTimeInMs == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(serverTimeInMs)
            }

            // No presence flag precedes this value, because writeSerializable records null on its
            // own. The reader casts the result to a nullable SimpleTimeZone.
            writeSerializable(serverTimeZone)

            if (lastMessageTime == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(lastMessageTime)
            }

            // writeStringList encodes a null list by itself as a length of -1, which
            // createStringArrayList turns back into null, so no separate flag is written.
            writeStringList(videoCommands)

            if (videoSettings == null) {
                writeInt(0)
            } else {
                writeInt(1)
                videoSettings!!.writeToParcel(dest, flags)
            }

            if (videoTimeline == null) {
                writeInt(0)
            } else {
                writeInt(1)
                videoTimeline!!.writeToParcel(dest, flags)
            }

            if (attachedDrivers == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // attachedDrivers is a var, so the !! calls take the place of the smart cast that
                // Kotlin refuses for mutable properties.
                writeInt(attachedDrivers!!.size)

                for (attachedDriver in attachedDrivers!!) {
                    attachedDriver.writeToParcel(dest, flags)
                }
            }

            // writeString encodes a null trackSpeed by itself. The five video capability flags
            // that follow end the parcel, so any new field must be written and read at the same
            // point on both sides.
            writeString(trackSpeed)
            writeInt(if (isVideoUnit) 1 else 0)
            writeInt(if (hasVideoLivestreams) 1 else 0)
            writeInt(if (hasVideoPlayback) 1 else 0)
            writeInt(if (hasVideoFiles) 1 else 0)
            writeInt(if (hasFullVideoManagementAccess) 1 else 0)
        }
    }
}
