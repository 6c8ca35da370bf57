package app.list

/** The number with the device locale's grouping, e.g. 12345 gives "12,345" in English. */
fun Number.formatNumber(): String = format()

/** Same as [Number.formatNumber], for callers that pass the number as an argument. */
@JvmName("formatNumberOf")
fun formatNumber(number: Number): String = number.format()
