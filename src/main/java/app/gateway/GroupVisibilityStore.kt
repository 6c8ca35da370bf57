/*
 * Sets, updates or resets group visibility. setGroupVisibility accepts a null mode, and
 * updateGroupVisibility takes an Int group id with a Boolean per Group.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.Group

interface GroupVisibilityStore {
    fun resetVisibility()
    fun setGroupVisibility(groupId: Long, mode: Long?)
    fun updateGroupVisibility(groupId: Int, flags: Map<Group, Boolean>)
}
