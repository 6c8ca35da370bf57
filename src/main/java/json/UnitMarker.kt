package json

/** One option of a command's list field: the name shown to the user and the value sent. */
data class UnitMarker(val name: String, val value: String)
