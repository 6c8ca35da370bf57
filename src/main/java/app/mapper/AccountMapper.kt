/*
 * Converts between the platform Account and the domain AppAccount, and turns domain positions into
 * position data by copying each field one to one. Converting to Account drops the token, and
 * converting back attaches an optional token.
 */
package app.mapper

import android.accounts.Account
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.entities.Position

fun AppAccount.toAccount(): Account = Account(name, type)

fun Account.toAppAccount(token: String? = null): AppAccount = AppAccount(name, type, token)

fun Position.toPositionData() = PositionData(
    latitude = this.latitude,
    longitude = this.longitude,
    altitude = this.altitude,
    speed = this.speed,
    course = this.course,
    satellitesCount = this.satellitesCount,
    time = this.time,
    flag = this.flag
)

fun Collection<Position>.toPositionDataList(): List<PositionData> {
    return this.map { it.toPositionData() }
}
