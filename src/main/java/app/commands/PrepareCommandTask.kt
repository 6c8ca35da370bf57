/*
 * Loads a single named command for the first configured unit and attaches the template whose type
 * matches its commandType. configure must be called first, with a non-empty id array and a name
 * the unit offers; the !! and first() calls throw otherwise, and no Failure is returned. Only the
 * first id is read.
 */
package app.commands

import app.failure.Failure
import app.gateway.ObjectDataSource
import app.gateway.UnitRepository
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.AppUnit

class PrepareCommandTask(private val repository: ObjectDataSource,
                         private val itemRepository: UnitRepository) : UseCase<Command2>() {

    private var unitIds: LongArray? = null

    private var commandName: String? = null

    private var unit: AppUnit? = null

    override suspend fun invokeUseCase(): Either<Failure, Command2> {
        this.unit = itemRepository.getUnit(unitIds!!.first())

        val command = repository.findObjectLink(unitIds!!.first(), commandName!!)!!

        // The template stays null when no template of that unit has the command's type.
        command.template = repository.getObjectLinkSet(unitIds!!.first())
                .firstOrNull { it.type == command.commandType }

        return command.toRight()
    }

    /**
     * Returns this so it can be chained before the use case runs.
     */
    fun configure(unitId: LongArray, commandName: String): PrepareCommandTask {
        this.unitIds = unitId
        this.commandName = commandName
        return this
    }
}
