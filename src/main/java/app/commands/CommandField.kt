/*
 * Holds one input field of a command template: its label, type, text, default, limits, requirement
 * flag, current value and id. Every property takes part in equality and hashing.
 */
package app.commands

/**
 * Every value except required may be null, so callers must handle null for any of them.
 */
class CommandField(val label: String?,
                   val type: String?,
                   val title: String?,
                   val defaultValue: String?,
                   val validate: String?,
                   val min: Double?,
                   val max: Double?,
                   val maxLength: Int?,
                   val required: Boolean,
                   val value: String?,
                   val id: String?) {
    /**
     * Two fields are equal only when all eleven properties match. A null and a non-null value for
     * the same property never match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommandField) return false

        if (label != other.label) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (defaultValue != other.defaultValue) return false
        if (validate != other.validate) return false
        if (min != other.min) return false
        if (max != other.max) return false
        if (maxLength != other.maxLength) return false
        if (required != other.required) return false
        if (value != other.value) return false
        if (id != other.id) return false

        return true
    }

    /**
     * A null property adds 0 at its step. For example, with every nullable property null and
     * required false, the result stays 0 until required adds 1237 (the JVM hash of false), then
     * value gives 31 × 1237 = 38347 and id gives 31 × 38347 = 1188757.
     */
    override fun hashCode(): Int {
        var result = label?.hashCode() ?: 0
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (defaultValue?.hashCode() ?: 0)
        result = 31 * result + (validate?.hashCode() ?: 0)
        result = 31 * result + (min?.hashCode() ?: 0)
        result = 31 * result + (max?.hashCode() ?: 0)
        result = 31 * result + (maxLength?.hashCode() ?: 0)
        result = 31 * result + required.hashCode()
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }

    /**
     * The text starts with "Field(", not the class name.
     */
    override fun toString(): String {
        return "Field(label=$label, type=$type, title=$title, defaultValue=$defaultValue, validate=$validate, min=$min, max=$max, maxLength=$maxLength, required=$required, value=$value, id=$id)"
    }

}
