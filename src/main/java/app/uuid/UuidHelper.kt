/*
 * Forwards hex writing and both parse forms to UuidCodec unchanged, giving Uuid a single place to
 * call.
 */
package app.uuid

object UuidHelper {
    fun writeHexBytes(value: Long, dst: ByteArray, dstOffset: Int, startIndex: Int, endIndex: Int) {
        UuidCodec.writeHexBytes(value, dst, dstOffset, startIndex, endIndex)
    }

    fun parseHex32(hexString: String): Uuid {
        return UuidCodec.parseHex32(hexString)
    }

    fun parseHexDashed(hexDashString: String): Uuid {
        return UuidCodec.parseHexDashed(hexDashString)
    }


}
