package app.menu

import app.gateway.AppSession
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem

class SaveBottomMenuUseCase(
    private val sessionRepository: AppSession
) : UseCase() {

    private var bottomMenuItems: List<NavigationMenuItem>? = null

    public override suspend fun execute(): Any {
        sessionRepository.menuItems = bottomMenuItems!!
        return Unit.toRight()
    }

    fun setBottomMenuItems(menuItems: List<NavigationMenuItem>): SaveBottomMenuUseCase {
        bottomMenuItems = menuItems
        return this
    }
}
