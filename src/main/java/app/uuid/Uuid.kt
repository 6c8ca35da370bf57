/*
 * Holds a 128-bit UUID as two longs and converts it to and from text, leaving the hex work to
 * UuidHelper. Instances come from the companion, which maps the all-zero pair to one shared nil
 * instance.
 */
package app.uuid

import java.io.Serializable

class Uuid : Comparable<Uuid>, Serializable {
    private val mostSigBits: Long
    private val leastSigBits: Long

    private constructor(mostSigBits: Long, leastSigBits: Long) {
        this.mostSigBits = mostSigBits
        this.leastSigBits = leastSigBits
    }

    /**
     * Compares the high halves first and the low halves only on a tie, both as unsigned values, so
     * a mostSigBits of -1 sorts after 1.
     */
    override operator fun compareTo(other: Uuid): Int {
        return if (mostSigBits != other.mostSigBits) {
            java.lang.Long.compareUnsigned(mostSigBits, other.mostSigBits)
        } else java.lang.Long.compareUnsigned(leastSigBits, other.leastSigBits)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Uuid) return false

        return mostSigBits == other.mostSigBits && leastSigBits == other.leastSigBits
    }

    /**
     * Folds both halves together with xor, so two UUIDs with swapped halves share a hash.
     */
    override fun hashCode(): Int {
        return (mostSigBits xor leastSigBits).hashCode()
    }

    fun formatUuid(): String {
        // Fills 36 bytes with hex groups taken from the two halves, puts dashes at 8, 13, 18 and
        // 23, then decodes the bytes as a String.
        val result = ByteArray(36)
        UuidHelper.writeHexBytes(mostSigBits, result, 0, 0, 4)
        result[8] = '-'.code.toByte()
        UuidHelper.writeHexBytes(mostSigBits, result, 9, 4, 6)
        result[13] = '-'.code.toByte()
        UuidHelper.writeHexBytes(mostSigBits, result, 14, 6, 8)
        result[18] = '-'.code.toByte()
        UuidHelper.writeHexBytes(leastSigBits, result, 19, 0, 2)
        result[23] = '-'.code.toByte()
        UuidHelper.writeHexBytes(leastSigBits, result, 24, 2, 8)

        return result.decodeToString()
    }

    override fun toString() = formatUuid()

    companion object {
        private val NIL = Uuid(0, 0)

        // A zero pair returns the shared NIL, so nil() === fromLongs(0, 0).
        fun fromLongs(mostSigBits: Long, leastSigBits: Long): Uuid {
            return if (mostSigBits == 0L && leastSigBits == 0L) {
                nil()
            } else {
                Uuid(mostSigBits, leastSigBits)
            }
        }

        fun nil(): Uuid {
            return NIL
        }

        fun fromString(uuidString: String): Uuid {

            // Only the length picks the parser: 32 for plain hex, 36 for the dashed form. Any
            // other length throws, with the input passed through abbreviate with 64 for the
            // message.
            return when (uuidString.length) {
                32 -> UuidHelper.parseHex32(uuidString)
                36 -> UuidHelper.parseHexDashed(uuidString)
                else -> throw IllegalArgumentException(
                    "Expected either a 36-char string in the standard hex-and-dash UUID format or a 32-char hexadecimal string, but was \""
                            + UuidCodec.abbreviate(uuidString, 64) + "\" of length " + uuidString.length
                )
            }
        }
    }

}
