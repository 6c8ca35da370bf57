/*
 * Represents a resource item whose values are kept in the inherited fields map, keyed by Field.
 * The constructors fill that map through private setters, and the typed properties read entries
 * back and cast them to their expected types. A getter returns null when its entry is absent, is
 * null, or fails the MutableMap or MutableList type check. Only id is read with a non-null
 * assertion, and every constructor stores it first.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData

class ResourceData : ItemData {

    /**
     * Lists the Field keys this resource type declares, overriding the ItemData member.
     */
    override val availableFields: Set<Field> = setOf(
        Field.ID,
        Field.MEASURE_SYSTEM,
        Field.NOTIFICATIONS,
        Field.USER_ACCESS_LEVEL,
        Field.REPORTS_TEMPLATES,
        Field.GEOFENCES,
        Field.GEOFENCES_GROUPS,
        Field.DRIVERS
    )

    /**
     * Stores only the id, so every typed getter except id returns null afterwards.
     */
    constructor(id: Long) {
        setId(id)
    }

    /**
     * Stores all eight values; a null list argument is written as that entry's value, and its
     * getter then returns null.
     */
    constructor(
        id: Long, measureUser: Map<Long, Int>, userAccessLevel: Map<Long, Long>,
        notifications: List<NotificationData>?, reportsReportTemplates: List<ReportTemplateData>,
        geoFences: List<GeoFenceData>?, geoFencesGroups: List<GeoFencesGroupData>?,
        drivers: List<DriverData>?
    ) {
        setId(id)
        setMeasureUser(measureUser)
        setUserAccessLevel(userAccessLevel)
        setNotifications(notifications)
        setReportTemplates(reportsReportTemplates)
        setGeoFences(geoFences)
        setGeoFencesGroups(geoFencesGroups)
        setDrivers(drivers)
    }

    /**
     * After put from ItemData, the value is also written directly into fields, so that entry holds
     * value afterwards. Passing Field.ID replaces the id; for example, ResourceData(1, Field.ID,
     * "x") makes the id getter throw ClassCastException.
     */
    constructor(id: Long, field: Field, value: Any) {
        setId(id)
        put(field, value)
        fields[field] = value
    }

    /**
     * Throws NullPointerException if the entry is missing and ClassCastException if it is not a
     * Long.
     */
    val id: Long
        get() = fields[Field.ID]!! as Long

    val measureUser: Map<Long, Int>?
        get() {
            // Like the other getters, this returns null when MEASURE_SYSTEM was never stored, as after
            // the id-only constructor.
            val data = fields[Field.MEASURE_SYSTEM]
            // Only the outer map type is checked; erasure leaves key and value types unchecked, so
            // wrong element types fail only later, where the entries are used.
            if (data is MutableMap<*, *>) {
                @Suppress("UNCHECKED_CAST")
                return data as Map<Long, Int>
            }
            return null
        }

    val notifications: List<NotificationData>?
        get() {
            val notificationData = fields[Field.NOTIFICATIONS]
            @Suppress("UNCHECKED_CAST")
            return if(notificationData is MutableList<*>)
                notificationData as List<NotificationData>
            else
                null
        }

    val userAccessLevel: Map<Long, Long>?
        get() {
            val data = fields[Field.USER_ACCESS_LEVEL]
            if(data is MutableMap<*, *>) {
                // The preceding is-check has already passed, so as? here never produces null; it
                // only confirms the raw Map type.
                @Suppress("UNCHECKED_CAST")
                return data as? Map<Long, Long>
            } else {
                return null
            }
        }

    val reportTemplates: List<ReportTemplateData>?
        get() {
            val data = fields[Field.REPORTS_TEMPLATES]
            // The same pattern as the other list getters: the list type is checked, but not its
            // elements.
            if(data is MutableList<*>) {
                @Suppress("UNCHECKED_CAST")
                return data as? List<ReportTemplateData>
            } else {
                return null
            }
        }

    val geoFences: List<GeoFenceData>?
        get() {
            val data = fields[Field.GEOFENCES]
            if(data is MutableList<*>) {
                @Suppress("UNCHECKED_CAST")
                return data as? List<GeoFenceData>
            } else {
                return null
            }
        }

    val geoFencesGroups: List<GeoFencesGroupData>?
        get() {
            val data = fields[Field.GEOFENCES_GROUPS]
            if(data is MutableList<*>) {
                @Suppress("UNCHECKED_CAST")
                return data as? List<GeoFencesGroupData>
            } else {
                return null
            }
        }

    val drivers: List<DriverData>?
        get() {
            val data = fields[Field.DRIVERS]
            if(data is MutableList<*>) {
                @Suppress("UNCHECKED_CAST")
                return data as? List<DriverData>
            } else {
                return null
            }
        }

    /**
     * The setters write straight into fields; nothing validates them, and a null argument
     * overwrites any earlier value for that key.
     */
    private fun setId(id: Long) {
        fields[Field.ID] = id
    }
    private fun setMeasureUser(measureUser: Map<Long, Int>?) {
        fields[Field.MEASURE_SYSTEM] = measureUser
    }
    private fun setNotifications(notifications: List<NotificationData>?) {
        fields[Field.NOTIFICATIONS] = notifications
    }
    private fun setUserAccessLevel(accessLevel: Map<Long, Long>?) {
        fields[Field.USER_ACCESS_LEVEL] = accessLevel
    }
    private fun setReportTemplates(reportTemplates: List<ReportTemplateData>?) {
        fields[Field.REPORTS_TEMPLATES] = reportTemplates
    }
    private fun setGeoFences(geoFences: List<GeoFenceData>?) {
        fields[Field.GEOFENCES] = geoFences
    }
    private fun setGeoFencesGroups(geoFences: List<GeoFencesGroupData>?) {
        fields[Field.GEOFENCES_GROUPS] = geoFences
    }
    private fun setDrivers(drivers: List<DriverData>?) {
        fields[Field.DRIVERS] = drivers
    }
}
