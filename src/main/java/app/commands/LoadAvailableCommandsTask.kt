/*
 * Builds one merged, name-sorted list of commands for several units. It loads each configured
 * unit, fetches the commands and templates it can use, and records on each command the units that
 * lack it. It then attaches templates by type and drops commands that need a file but have no
 * params. setUnitIds must be called before the use case runs, and units is cleared and rebuilt on
 * every run.
 */
package app.commands

import app.failure.Failure
import app.gateway.ObjectDataSource
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.sortByName
import app.usecase.toLeft
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.AppUnit

class LoadAvailableCommandsTask(private val repository: ObjectDataSource,
                                private val itemRepository: UnitRepository) : UseCase<List<Command2>>() {

    private var units: MutableMap<Long, AppUnit> = LinkedHashMap()

    private var unitIds: LongArray? = null

    override suspend fun invokeUseCase(): Either<Failure, List<Command2>> {
        units.clear()
        // If setUnitIds was never called, units stays empty and the run ends in the failure below.
        unitIds?.forEach { units[it] = itemRepository.getUnit(it) }

        val commands: MutableMap<Long, List<Command2>> = HashMap()
        val templates: MutableSet<CommandTemplate2> = LinkedHashSet()
        // Units with a null userAccessLevel are skipped. They add no commands and never appear in
        // any notAvailableFor list.
        units.values.forEach { unit ->
            unit.userAccessLevel?.let { access ->
                val unitCommands = repository.getObjectLinks(unit.id, access)
                templates += repository.getObjectLinkSet(unit.id)
                commands[unit.id] = unitCommands
            }
        }
        // This fails only when no unit had an access level. A unit that has an access level but an
        // empty command list still adds a key, so the run goes on.
        if (commands.isEmpty()) return Failure.NoInternet.toLeft()

        // Example: unit 1 has commands A and B, unit 2 has only A. B is not in unit 2's list, so
        // unit 2 is added to B.notAvailableFor. All three passes flatten the same unchanged map,
        // so distinct() keeps the same first instance each time, and these changes land on the
        // objects that are returned.
        commands.values.flatten()
                .distinct().forEach { command ->
                    commands.keys.forEach { id ->
                        if (commands[id]?.contains(command) == false) units[id]?.let { command.notAvailableFor += it }
                    }
                }

        // The first matching template, in insertion order, is used. The template stays null when
        // no fetched template has the command's type.
        commands.values.flatten()
                .distinct().forEach { command ->
                    command.template = templates.firstOrNull { it.type == command.commandType }
                }

        // A command is dropped only when it has a template with a field of type "file" and an
        // empty params string. Commands without a template are always kept.
        return (commands.values.flatten()
                .distinct()
                .filterNot {
                    (it.template != null && it.params.isEmpty() && it.template?.fields?.map { field -> field.type }?.contains("file") == true)
                }
                .sortByName()).toRight()
    }

    /**
     * Returns this so it can be chained before the use case runs.
     */
    fun setUnitIds(unitIds: LongArray): LoadAvailableCommandsTask {
        this.unitIds = unitIds
        return this
    }

}
