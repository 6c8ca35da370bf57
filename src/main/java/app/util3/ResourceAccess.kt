/*
 * Turns per-resource access bitmasks into flags that are true only when every bit of the create,
 * edit and delete drivers mask is set.
 */
package app.util3

import app.access2.DriverPermission

class ResourceAccess {
    companion object {
        fun mapCreateEditDelete(resourcesAccess: Map<Long, Long>): Map<Long, Boolean> {
            return resourcesAccess.mapValues { (_, access) ->
                access and DriverPermission.CREATE_EDIT_DELETE_DRIVERS.mask == DriverPermission.CREATE_EDIT_DELETE_DRIVERS.mask
            }
        }
    }
}
