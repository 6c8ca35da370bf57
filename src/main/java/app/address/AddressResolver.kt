/*
 * Presenter contract turning a position into an address; progress defaults false.
 */
package app.address

import app.mvp.BasePresenter2
import com.jalberix.wialon.domain.entities.Position

interface AddressResolver : BasePresenter2<AddressView> {
    fun resolveAddress(position: Position, progress: Boolean = false)
}
