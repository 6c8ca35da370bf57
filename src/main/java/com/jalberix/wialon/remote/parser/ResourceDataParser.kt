/*
 * Turns a response array into one ResourceData per element. The element is first checked for an
 * error with ErrorParser. Each resource object's "d" body gives the id, "mu" and "uacl". The same
 * body is handed to ItemResponseParser and NotificationTemplateParser for report templates,
 * geofences, geofence groups, drivers and notification templates. Each collection is converted to
 * its data form and de-duplicated before being packed into ResourceData.
 */
package com.jalberix.wialon.remote.parser

import app.driver.toDriverDataList
import app.geofence.toGeoFenceDataList
import app.geofence.toGeoFencesGroupDataList
import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.remote.api.notifications.NotificationTemplateParser
import com.jalberix.wialon.remote.drivers.DriverRemoteData
import com.jalberix.wialon.remote.item.ItemResponseParser
import com.jalberix.wialon.remote.item.toFilteredReportTemplateDataList
import com.jalberix.wialon.remote.item.toNotificationDataList
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel

class ResourceDataParser (

    gson: Gson,

    private val resourceId: Long

) : ResponseParser<List<ResourceData>>(gson) {

    override fun parseElement(element: JsonElement?): ApiResult<List<ResourceData>> {
        // Resource contents are parsed with a fresh Gson instance
        val gson = Gson()
        ErrorParser.parseError(element)?.let { error ->
            return ApiResult(error)
        }

        // Past the error check, the element must be a non-null JSON array; otherwise the !! or
        // asJsonArray throws.
        return ApiResult(element!!.asJsonArray.map { resourceElement ->
            val viewIds: MutableMap<Long, Int> = mutableMapOf()
            // Each resource gets its own single-entry maps, keyed by the id read from "d".
            val userAccessLevels: MutableMap<Long, Long> = mutableMapOf()
            val notifications: MutableList<NotificationTemplate> = mutableListOf()
            val reports: MutableList<ReportTemplateModel> = mutableListOf()
            val geoFences: MutableList<GeoFence> = mutableListOf()
            val geoFencesGroups: MutableList<GeoFencesGroup> = mutableListOf()
            val driverGroups: MutableList<DriverRemoteData> = mutableListOf()

            val resourceObject = resourceElement.asJsonObject
            val rData = resourceObject.getValueOrNull("d") { it.asJsonObject }
            // A missing "d", id, mu or uacl falls back to 0. For example, an element with no "d"
            // gets id 0 and view id 0.
            val id = rData?.getValueOrNull("id") { it.asLong } ?: 0L
            val viewId = rData?.getValueOrNull("mu") { it.asInt } ?: 0
            viewIds[id] = viewId
            val userAccessLevel = rData?.getValueOrNull("uacl") { it.asLong } ?: 0L
            userAccessLevels[id] = userAccessLevel

            val templates = ItemResponseParser.parseReportTemplates(gson, rData)
            templates?.let { reports.addAll(templates) }

            val zonesList =
                ItemResponseParser.parseGeoFences(rData, resourceObject.getValueOrNull("i") { it.asLong })
            zonesList?.let { geoFences.addAll(zonesList) }

            val zonesGroupsList =
                ItemResponseParser.parseGeoFencesGroups(rData, resourceObject.getValueOrNull("i") { it.asLong })
            zonesGroupsList?.let { geoFencesGroups.addAll(zonesGroupsList) }

            val driverList = ItemResponseParser.parseDrivers(gson, rData)
            driverList?.let { driverGroups.addAll(driverList) }

            // Notification templates use the resourceId given to the constructor, so every element
            // in the array shares the same one.
            val notificationsList = NotificationTemplateParser.parseTemplates(gson, rData, resourceId)
            notificationsList?.let { notifications.addAll(notificationsList) }

            // toSet().toList() drops entries that are equal while keeping first-seen order,
            // because Kotlin's toSet is insertion-ordered.
            ResourceData(
                id,
                viewIds,
                userAccessLevels,
                notifications.toNotificationDataList().toSet().toList(),
                reports.toFilteredReportTemplateDataList().toSet().toList(),
                geoFences.toGeoFenceDataList().toSet().toList(),
                geoFencesGroups.toGeoFencesGroupDataList().toSet().toList(),
                driverGroups.toDriverDataList().toSet().toList()
            )
        })
    }
}
