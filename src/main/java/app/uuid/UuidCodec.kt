package app.uuid

import kotlin.uuid.ExperimentalUuidApi

/**
 * Hex writing and parsing for [Uuid]; parsing goes through the standard library's Uuid.
 */
@OptIn(ExperimentalUuidApi::class)
object UuidCodec {
    /**
     * Writes bytes startIndex until endIndex of value, most significant first, as two lowercase hex
     * chars each.
     */
    fun writeHexBytes(value: Long, dst: ByteArray, dstOffset: Int, startIndex: Int, endIndex: Int) {
        "%016x".format(value).substring(startIndex * 2, endIndex * 2).encodeToByteArray().copyInto(dst, dstOffset)
    }

    fun parseHex32(hexString: String): Uuid =
        kotlin.uuid.Uuid.parseHex(hexString).toLongs { mostSigBits, leastSigBits -> Uuid.fromLongs(mostSigBits, leastSigBits) }

    fun parseHexDashed(hexDashString: String): Uuid =
        kotlin.uuid.Uuid.parseHexDash(hexDashString).toLongs { mostSigBits, leastSigBits -> Uuid.fromLongs(mostSigBits, leastSigBits) }

    fun abbreviate(value: String, maxLength: Int): String =
        if (value.length <= maxLength) value else value.substring(0, maxLength) + "..."
}
