/*
 * Holds one sensor reading from the remote source. Its toString labels the values SensorData.
 */
package app.milaria

data class SensorPoint(
    val id: Long,
    val time: Long,
    val value: Number,
    val formattedValue: String?,
    val formattedRawValue: String?
) {
    override fun toString(): String =
        "SensorData(id=$id, time=$time, value=$value, formattedValue=$formattedValue, formattedRawValue=$formattedRawValue)"
}
