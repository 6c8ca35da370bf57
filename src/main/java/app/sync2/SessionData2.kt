/*
 * Bundles one session's user, resource, units, groups and user services in a single object. The
 * unit list is never null, most other members may be, and timestamp is the only field that can be
 * reassigned.
 */
package app.sync2

import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.UserServicesData
import com.jalberix.wialon.data.model.item.UnitData

class SessionData2(
    val user: UserData?,
    val resource: ResourceData?,
    val units: List<UnitData>,
    var timestamp: Long,
    val unitIds: List<Long>?,
    val groupIds: List<Long>?,
    val groups: List<GroupData>?,
    val userServices: UserServicesData?
)
