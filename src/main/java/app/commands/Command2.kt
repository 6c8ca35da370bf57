/*
 * Represents one command that can be sent to units, with an optional template of input fields and
 * the units that do not offer it. Equality uses five fields and leaves out the mutable ones, so
 * the same command reported by several units merges into one in distinct() and contains() in the
 * load task.
 */
package app.commands

import app.usecase.Named
import com.jalberix.wialon.domain.entities.AppUnit

/**
 * template and notAvailableFor are filled in after construction by the load and prepare tasks.
 * Because neither is used in equals or hashCode, setting them never changes which commands count
 * as equal.
 */
class Command2(override val name: String,
               val commandType: String,
               val connectionType: String,
               val access: Long,
               val params: String,
               var template: CommandTemplate2? = null,
               val notAvailableFor: MutableList<AppUnit> = mutableListOf()) : Named() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Command2) return false

        if (name != other.name) return false
        if (commandType != other.commandType) return false
        if (connectionType != other.connectionType) return false
        if (access != other.access) return false
        if (params != other.params) return false

        return true
    }

    /**
     * Mixes the same five fields as equals, so equal commands always get equal hashes.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + commandType.hashCode()
        result = 31 * result + connectionType.hashCode()
        result = 31 * result + access.hashCode()
        result = 31 * result + params.hashCode()
        return result
    }

    override fun toString(): String {
        return "Command(name=$name, commandType=$commandType, connectionType=$connectionType, access=$access, params=$params, template=$template, notAvailableFor=$notAvailableFor)"
    }

}
