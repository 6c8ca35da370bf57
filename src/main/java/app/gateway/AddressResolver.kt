/*
 * Turns raw coordinates or a Position into address text or Address lists; either lookup may return
 * null.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.Position

interface AddressResolver {
    fun getAddressByCoordinates(first: Double, second: Double): String?
    fun getAddress(loc: Position, seed: String = ""): List<Address>?
}
