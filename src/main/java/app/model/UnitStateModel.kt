/*
 * Holds a set of mostly nullable readings (two time/coordinate points, state, ignition, fuel and
 * charge maps keyed by Long, speeds, distance, odometer, course, altitude, server time and zone,
 * and a SensorState2 list) and moves them through Android Parcels. writeToParcel emits the fields
 * in constructor order, and UnitStateModelCreator.createFromParcel reads them back in exactly that
 * order, so the two methods together define one byte layout and must always change together.
 * Numbers, the boolean, both maps and the sensor list carry a presence flag. The two strings and
 * the time zone rely on Parcel's own null handling. Nested SensorState2 values are written and
 * read inline through their own Parcelable code.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.SimpleTimeZone

data class UnitStateModel(
    val from_t_ms: Long?,
    val from_x: Double?,
    val from_y: Double?,
    val to_t_ms: Long?,
    val to_x: Double?,
    val to_y: Double?,
    val state: Int?,
    val ignition: Boolean?,
    var fuelLevel: Map<Long, Double>?,
    var chargeLevel: Map<Long, Double>?,
    val maxSpeed: Int?,
    val currSpeed: Int?,
    val avgSpeed: Int?,
    val avgSpeedWithMetrics: String?,
    val distance: Int?,
    val distanceWithMetrics: String?,
    val odometer: Int?,
    val course: Int?,
    val altitude: Int?,
    val serverTimeInMs: Long?,
    val serverTimeZone: SimpleTimeZone?,
    val sensorStates: List<SensorState2>?
) : Parcelable, Serializable {

    companion object {
        const val VERSION = 8

        @JvmField
        val CREATOR: Parcelable.Creator<UnitStateModel> = UnitStateModelCreator()
    }

    /**
     * Rebuilds an instance by reading the same sequence writeToParcel produces. Reading even one
     * field out of order, or with the wrong type, shifts every read after it.
     */
    class UnitStateModelCreator : Parcelable.Creator<UnitStateModel> {

        override fun createFromParcel(parcel: Parcel): UnitStateModel {
            // Any nonzero flag counts as present, so a flag of 1 is followed by a Long. A flag of
            // 0 consumes only that one int, and the next read already belongs to fromX.
            val fromTimeMs = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readLong()
            }
            val fromX = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readDouble()
            }
            val fromY = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readDouble()
            }
            val toTimeMs = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readLong()
            }
            val toX = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readDouble()
            }
            val toY = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readDouble()
            }
            val state = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val ignition = if (parcel.readInt() == 0) {
                null
            } else {
                // When present, ignition takes two ints: the flag, then 1 for true or 0 for false.
                // For example, false encodes as 1, 0, and null as a single 0.
                parcel.readInt() != 0
            }
            val fuelLevel = if (parcel.readInt() == 0) {
                null
            } else {
                // The count written by writeToParcel sizes the map. LinkedHashMap keeps entries in
                // the order they are read, so a round trip preserves the writer's iteration order.
                // Example: {1000 -> 42.5} reads as flag 1, size 1, key 1000L, value 42.5.
                val size = parcel.readInt()
                val fuelLevelMap = LinkedHashMap<Long, Double>(size)
                for (i in 0 until size) {
                    fuelLevelMap[parcel.readLong()] = parcel.readDouble()
                }
                fuelLevelMap
            }
            val chargeLevel = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val chargeLevelMap = LinkedHashMap<Long, Double>(size)
                for (i in 0 until size) {
                    chargeLevelMap[parcel.readLong()] = parcel.readDouble()
                }
                chargeLevelMap
            }
            val maxSpeed = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val currSpeed = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val avgSpeed = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            // Strings carry no presence flag because writeString and readString encode null
            // themselves. Reading an extra flag here would desynchronise every later field.
            val avgSpeedWithMetrics = parcel.readString()
            val distance = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val distanceWithMetrics = parcel.readString()
            val odometer = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val course = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val altitude = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val serverTimeMs = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readLong()
            }
            // The time zone goes through Java serialization, which also encodes null. The result
            // is cast back to the nullable SimpleTimeZone field type.
            val serverTimeZone = parcel.readSerializable() as SimpleTimeZone?
            val sensorStates = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val sensorStatesList = ArrayList<SensorState2>(size)
                for (i in 0 until size) {
                    // Each element is decoded by SensorState2's own creator straight from this
                    // parcel. Its layout must therefore match SensorState2.writeToParcel exactly.
                    sensorStatesList += SensorState2.CREATOR.createFromParcel(parcel)
                }
                sensorStatesList
            }
            // Arguments are positional in constructor order. The local names (fromTimeMs,
            // serverTimeMs) differ from the property names (from_t_ms, serverTimeInMs), but the
            // positions line up.
            return UnitStateModel(
                fromTimeMs,
                fromX,
                fromY,
                toTimeMs,
                toX,
                toY,
                state,
                ignition,
                fuelLevel,
                chargeLevel,
                maxSpeed,
                currSpeed,
                avgSpeed,
                avgSpeedWithMetrics,
                distance,
                distanceWithMetrics,
                odometer,
                course,
                altitude,
                serverTimeMs,
                serverTimeZone,
                sensorStates
            )
        }

        /**
         * Required by Parcelable.Creator so typed arrays can be created; every slot starts as
         * null.
         */
        override fun newArray(size: Int): Array<UnitStateModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0, so no special contents such as file descriptors are flagged for this object.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are preceded by a presence flag (0 = null, 1 = value follows)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order of these blocks fixes the layout createFromParcel expects: times and
        // coordinates first, the sensor list last.
        if (from_t_ms == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(from_t_ms)
        }
        if (from_x == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(from_x)
        }
        if (from_y == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(from_y)
        }
        if (to_t_ms == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(to_t_ms)
        }
        if (to_x == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(to_x)
        }
        if (to_y == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(to_y)
        }
        if (state == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(state)
        }
        if (ignition == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            if (ignition) {
                dest.writeInt(1)
            } else {
                dest.writeInt(0)
            }
        }
        if (fuelLevel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // fuelLevel is a var, so Kotlin cannot smart-cast it after the null check, and !! is
            // used instead. The size goes before the pairs so the reader knows how many key/value
            // pairs to consume.
            dest.writeInt(fuelLevel!!.size)
            for ((key, value) in fuelLevel!!) {
                dest.writeLong(key)
                dest.writeDouble(value)
            }
        }
        if (chargeLevel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(chargeLevel!!.size)
            for ((key, value) in chargeLevel!!) {
                dest.writeLong(key)
                dest.writeDouble(value)
            }
        }
        if (maxSpeed == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(maxSpeed)
        }
        if (currSpeed == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(currSpeed)
        }
        if (avgSpeed == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(avgSpeed)
        }
        dest.writeString(avgSpeedWithMetrics)
        if (distance == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(distance)
        }
        dest.writeString(distanceWithMetrics)
        if (odometer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(odometer)
        }
        if (course == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(course)
        }
        if (altitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(altitude)
        }
        if (serverTimeInMs == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(serverTimeInMs)
        }
        dest.writeSerializable(serverTimeZone)
        if (sensorStates == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The list size precedes the elements, and each SensorState2 writes itself with the
            // same flags. This mirrors the counted loop in createFromParcel.
            dest.writeInt(sensorStates.size)
            sensorStates.forEach { sensorState ->
                sensorState.writeToParcel(dest, flags)
            }
        }
    }

}
