/*
 * Describes the input form for one command type, matched to commands through their commandType in
 * the load and prepare tasks.
 */
package app.commands

class CommandTemplate2(val type: String,
                       val hwFormat: Int?) {

    /**
     * fields is left out of equals and hashCode. Two templates with the same type and hwFormat
     * therefore count as one, and a LinkedHashSet keeps the first one added even if its fields
     * differ.
     */
    val fields: MutableList<CommandField> = ArrayList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommandTemplate2) return false

        if (type != other.type) return false
        if (hwFormat != other.hwFormat) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (hwFormat?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "CommandTemplate(type=$type, hwFormat=$hwFormat)"
    }
}
