/*
 * Use case that returns the session's navigation menu items sorted by ascending position, wrapped
 * as a Right value.
 */
package app.menu

import app.failure.Failure
import app.gateway.AppSession
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem

class LoadNavigationMenuUseCase(private val sessionRepository: AppSession) : UseCase<List<NavigationMenuItem>>() {

    public override suspend fun invokeUseCase(): Either<Failure, List<NavigationMenuItem>> {
        // sortedWith is stable, so items with equal positions keep the order the session returned.
        return sessionRepository.getMenuItems().sortedWith(MenuPositionComparator()).toRight()
    }

    private class MenuPositionComparator : Comparator<NavigationMenuItem> {

        override fun compare(o1: NavigationMenuItem, o2: NavigationMenuItem): Int {
            return compareValues(o1.position, o2.position)
        }
    }
}
