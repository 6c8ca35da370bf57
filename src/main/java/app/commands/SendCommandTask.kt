/*
 * Sends one named command with its parameter string to every configured unit id in a single
 * repository call, then returns Right(Unit) once that call returns. configure must be called
 * first, since the three values are read with !!.
 */
package app.commands

import app.failure.Failure
import app.gateway.ObjectDataSource
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight

class SendCommandTask(private val repository: ObjectDataSource) : UseCase<Unit>() {

    private var unitIds: LongArray? = null

    private var commandParams: String? = null

    private var commandName: String? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        repository.updateObjectTags(unitIds!!, commandName!!, commandParams!!)
        return Unit.toRight()
    }

    /**
     * The parameter order is ids, name, params, while the fields are assigned in a different
     * order; the names, not the positions, decide where each value goes.
     */
    fun configure(unitId: LongArray, commandName: String,
                  commandParams: String): SendCommandTask {
        this.unitIds = unitId
        this.commandParams = commandParams
        this.commandName = commandName
        return this
    }

}
