/*
 * Passes the session's nullable selected unit straight through without caching it.
 */
package app.usecase2

import app.gateway.AppSession
import com.jalberix.wialon.domain.entities.AppUnit

class CurrentUnitProvider(
        private val sessionRepository: AppSession
) {
    fun getCurrentUnit(): AppUnit? {
        return sessionRepository.getSelectedUnit()
    }
}
