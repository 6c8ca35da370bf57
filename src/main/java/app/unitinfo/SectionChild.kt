package app.unitinfo

/**
 * One row of a section: a name and its value. Sensor rows carry the sensor's [id] and open its
 * chart; [isLinkify] makes phone numbers in the value clickable.
 */
class SectionChild(
    val name: String,
    var value: String,
    val isLinkify: Boolean = false,
    val id: Long? = null,
    val isSensor: Boolean = false
)
