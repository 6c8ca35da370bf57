/*
 * Use case that stores a list of menu items in the session. Callers set the list with
 * setBottomMenuItems, which returns the instance for chaining, before invoking it.
 */
package app.menu

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem

class SaveBottomMenuUseCase(
    private val sessionRepository: AppSession
) : UseCase<Unit>() {

    private var bottomMenuItems: List<NavigationMenuItem>? = null

    public override suspend fun invokeUseCase(): Either<Failure, Unit> {
        // Throws NullPointerException if invoked before setBottomMenuItems.
        sessionRepository.setMenuItems(bottomMenuItems!!)
        return Unit.toRight()
    }

    fun setBottomMenuItems(menuItems: List<NavigationMenuItem>): SaveBottomMenuUseCase {
        bottomMenuItems = menuItems
        return this
    }
}
