/*
 * Folds one resource's update message, a JSON object keyed by short codes, into a single
 * ResourceData that the parser keeps between calls. applyUpdates records the resource id and walks
 * the message's keys. For each known key it hands the value to a parse function, which turns an
 * [id, body] array into at most one domain item, and then to a merge function, which writes that
 * item into the held ResourceData. Every write either goes through putField or creates the
 * ResourceData on first use, so the first field written decides when the object exists. Nothing
 * here clears it, so successive applyUpdates calls keep adding to the same object even when the
 * resource id changes.
 */
package com.jalberix.wialon.remote.item

import app.driver.toDriverData
import app.geofence.toGeoFenceDataList
import app.geofence.toGeoFencesGroupDataList
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.model.item.MappedData
import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.remote.drivers.DriverRemoteData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel

/**
 * Instances hold mutable state, so one parser serves one stream of updates. The injected gson
 * decodes the message map, drivers and report templates, while geofences, groups and notifications
 * are decoded with a freshly built Gson().
 */
class ResourceItemParser(private val gson: Gson) {

    /**
     * Null until the first field is written; the first merge or putField creates it holding that
     * one field, and later fields are put into the same instance.
     */
    private var resourceData: ResourceData? = null
    /**
     * Overwritten by every applyUpdates call and stamped onto parsed drivers, geofences, groups
     * and report templates; it is 0 before the first call, and that is what the public parse
     * methods use if called earlier.
     */
    private var resourceId: Long = 0

    /**
     * Creates the ResourceData with this single field when none exists yet; otherwise puts the
     * value into the existing instance.
     */
    private fun putField(field: ItemData.Field, value: Any) {
        val data: MappedData<ItemData.Field, Any?>? = resourceData

        if (data == null) {
            resourceData = ResourceData(resourceId, field, value)
            return
        }

        data.put(field, value)
    }

    /**
     * Both branches end with the access level stored; the null case builds the ResourceData
     * directly, which is what putField would also do.
     */
    private fun updateAccessLevel(accessLevel: Long) {
        val data: ResourceData? = resourceData

        if (data == null) {
            resourceData = ResourceData(resourceId, ItemData.Field.USER_ACCESS_LEVEL, accessLevel)
        } else {
            putField(ItemData.Field.USER_ACCESS_LEVEL, accessLevel)
        }
    }

    // Each received driver replaces the local one with the same id and resource, or is appended.
    private fun mergeDrivers(receivedDriverDataList: List<DriverData>) {
        // With no ResourceData yet, the received list is stored as is, even when empty, unlike
        // geofences and notifications, which skip empty input.
        val data: ResourceData? = resourceData

        if (data == null) {
            resourceData = ResourceData(resourceId, ItemData.Field.DRIVERS, receivedDriverDataList)
            return
        }

        // Mutable copy of the stored drivers, so the loop can remove and append entries; the copy
        // is written back with putField after every received driver.
        val localDriverDataList = data.drivers?.toMutableList()

        if (localDriverDataList == null) {
            putField(ItemData.Field.DRIVERS, receivedDriverDataList)
        } else {
            val iterator = receivedDriverDataList.iterator()

            while (iterator.hasNext()) {
                val driverData = iterator.next()

                if (localDriverDataList.isNotEmpty()) {
                    var i = 0
                    var j = -1
                    val localIterator = localDriverDataList.iterator()

                    while (localIterator.hasNext()) {
                        val localDriverData = localIterator.next()

                        // A match needs both id and resourceId to be equal; only the first
                        // matching local entry is found and removed.
                        if (localDriverData.id == driverData.id && localDriverData.resourceId == driverData.resourceId) {
                            j = i
                            break
                        }

                        i++
                    }

                    // Removing the match and then appending moves the replacement to the end:
                    // local [A, B, C] with received [B'] gives [A, C, B'].
                    if(j >= 0) {
                        localDriverDataList.removeAt(j)
                    }
                }

                localDriverDataList.add(driverData)
                // If the received list is empty and a local list exists, this never runs and the
                // stored list is left untouched.
                putField(ItemData.Field.DRIVERS, localDriverDataList)
            }
        }
    }

    private fun mergeGeoFences(receivedGeoFenceDataList: List<GeoFenceData>) {
        // An empty received list returns without touching or creating the ResourceData.
        if (receivedGeoFenceDataList.isNotEmpty()) {
            val resourceData = resourceData

            if (resourceData == null) {
                this.resourceData = ResourceData(resourceId, ItemData.Field.GEOFENCES, receivedGeoFenceDataList)
                return
            }

            val localGeoFenceDataList = resourceData.geoFences?.toMutableList()

            if (localGeoFenceDataList == null) {
                putField(ItemData.Field.GEOFENCES, receivedGeoFenceDataList)
            } else {
                val iterator = receivedGeoFenceDataList.iterator()

                while (iterator.hasNext()) {
                    val geoFenceData = iterator.next()

                    if (localGeoFenceDataList.isNotEmpty()) {
                        var i = 0
                        var j = -1
                        val iteratorLocal = localGeoFenceDataList.iterator()

                        while (iteratorLocal.hasNext()) {
                            val localGeoFenceData = iteratorLocal.next()

                            // Geofences match by geoFenceId alone, not by resource as drivers do;
                            // a duplicate id within the received list replaces the copy appended
                            // earlier in this same loop, so the last one wins.
                            if (localGeoFenceData.geoFenceId == geoFenceData.geoFenceId) {
                                j = i
                                break
                            }

                            i++
                        }

                        if(j >= 0) {
                            localGeoFenceDataList.removeAt(j)
                        }
                    }

                    localGeoFenceDataList.add(geoFenceData)
                    putField(ItemData.Field.GEOFENCES, localGeoFenceDataList)
                }
            }
        }
    }

    private fun mergeGeoFencesGroups(receivedGeoFencesGroupDataList: List<GeoFencesGroupData>) {
        // Same replace-or-append as for geofences, keyed on geoFencesGroupId, with empty input
        // ignored.
        if (receivedGeoFencesGroupDataList.isNotEmpty()) {
            val resourceData = resourceData

            if (resourceData == null) {
                this.resourceData = ResourceData(resourceId, ItemData.Field.GEOFENCES_GROUPS, receivedGeoFencesGroupDataList)
                return
            }

            val localGeoFencesGroupDataList = resourceData.geoFencesGroups?.toMutableList()

            if (localGeoFencesGroupDataList == null) {
                putField(ItemData.Field.GEOFENCES_GROUPS, receivedGeoFencesGroupDataList)
            } else {
                val iterator = receivedGeoFencesGroupDataList.iterator()

                while (iterator.hasNext()) {
                    val geoFencesGroupData = iterator.next()

                    if (localGeoFencesGroupDataList.isNotEmpty()) {
                        var i = 0
                        var j = -1
                        val iteratorLocal = localGeoFencesGroupDataList.iterator()

                        while (iteratorLocal.hasNext()) {
                            val localGeoFencesGroupData = iteratorLocal.next()

                            if (localGeoFencesGroupData.geoFencesGroupId == geoFencesGroupData.geoFencesGroupId) {
                                j = i
                                break
                            }

                            i++
                        }

                        if(j >= 0) {
                            localGeoFencesGroupDataList.removeAt(j)
                        }
                    }

                    localGeoFencesGroupDataList.add(geoFencesGroupData)
                    putField(ItemData.Field.GEOFENCES_GROUPS, localGeoFencesGroupDataList)
                }
            }
        }
    }

    private fun mergeNotifications(receivedNotificationDataList: List<NotificationData>) {
        if (receivedNotificationDataList.isNotEmpty()) {
            val resourceData = resourceData

            if (resourceData == null) {
                this.resourceData = ResourceData(resourceId, ItemData.Field.NOTIFICATIONS, receivedNotificationDataList)
                return
            }

            val localNotificationDataList = resourceData.notifications?.toMutableList()

            if (localNotificationDataList == null) {
                putField(ItemData.Field.NOTIFICATIONS, receivedNotificationDataList)
            } else {
                val iterator = receivedNotificationDataList.iterator()

                while (iterator.hasNext()) {
                    val notificationData = iterator.next()

                    if (localNotificationDataList.isNotEmpty()) {
                        var i = 0
                        var j = -1
                        val iteratorLocal = localNotificationDataList.iterator()

                        while (iteratorLocal.hasNext()) {
                            val localNotificationData = iteratorLocal.next()

                            // Notifications match on id only; for example, local ids [1, 2] with
                            // received [1] give [2, 1].
                            if (localNotificationData.id == notificationData.id) {
                                j = i
                                break
                            }

                            i++
                        }

                        if(j >= 0) {
                            localNotificationDataList.removeAt(j)
                        }
                    }

                    localNotificationDataList.add(notificationData)
                    putField(ItemData.Field.NOTIFICATIONS, localNotificationDataList)
                }
            }
        }
    }

    private fun mergeReportTemplates(receivedReportTemplateDataList: List<ReportTemplateData>) {
        // There is no empty-input guard here: with no ResourceData yet, even an empty received
        // list creates it holding an empty REPORTS_TEMPLATES list. Matching below is by id only.
        val resourceData = resourceData

        if (resourceData == null) {
            this.resourceData = ResourceData(resourceId, ItemData.Field.REPORTS_TEMPLATES, receivedReportTemplateDataList)
            return
        }

        val localReportTemplateDataList = resourceData.reportTemplates?.toMutableList()

        if (localReportTemplateDataList == null) {
            putField(ItemData.Field.REPORTS_TEMPLATES, receivedReportTemplateDataList)
        } else {
            val iterator = receivedReportTemplateDataList.iterator()

            while (iterator.hasNext()) {
                val reportTemplateData = iterator.next()

                if (localReportTemplateDataList.isNotEmpty()) {
                    var i = 0
                    var j = -1
                    val iteratorLocal = localReportTemplateDataList.iterator()

                    while (iteratorLocal.hasNext()) {
                        val localReportTemplateData = iteratorLocal.next()

                        if (localReportTemplateData.id == reportTemplateData.id) {
                            j = i
                            break
                        }

                        i++
                    }

                    if(j >= 0) {
                        localReportTemplateDataList.removeAt(j)
                    }
                }

                localReportTemplateDataList.add(reportTemplateData)
                putField(ItemData.Field.REPORTS_TEMPLATES, localReportTemplateDataList)
            }
        }
    }

    /**
     * Reads the update array as [id, body], and both indexes are read, so the array needs at least
     * two elements. An object body is deserialized with the injected gson. A JSON null body with a
     * numeric id yields a driver built by DriverRemoteData.forId. Any other body, such as a
     * number, yields an empty list.
     */
    private fun parseDrivers(ja: JsonArray): List<DriverData> {
        val jsonElement = ja[0]
        val id: Long? = jsonElement?.asNumber?.toLong()

        val driverModelElement: JsonElement? = ja[1]
        val driverDataList = mutableListOf<DriverData>()

        if (driverModelElement != null && !driverModelElement.isJsonNull) {
            if (driverModelElement.isJsonObject) {
                val remoteData = gson.fromJson(driverModelElement, DriverRemoteData::class.java)

                // Stamping the current resource is what lets mergeDrivers match on resourceId.
                remoteData.resourceId = resourceId
                driverDataList.add(remoteData.toDriverData())
            }
        } else if (id != null) {
            val remoteData = DriverRemoteData.forId(id)

            remoteData.resourceId = resourceId
            driverDataList.add(remoteData.toDriverData())
        }

        return driverDataList
    }

    /**
     * Passes a new default Gson rather than the injected one, so any settings on the injected
     * instance do not apply here.
     */
    private fun parseGeoFences(ja: JsonArray): List<GeoFenceData> {
        return parseGeoFenceModels(Gson(), ja)
    }

    private fun parseGeoFencesGroups(ja: JsonArray): List<GeoFencesGroupData> {
        return parseGeoFencesGroupModels(Gson(), ja)
    }

    /**
     * Converts the templates to NotificationData after the shared [id, body] parsing.
     */
    private fun parseNotifications(ja: JsonArray): List<NotificationData> {
        return parseNotificationTemplates(Gson(), ja).toNotificationDataList()
    }

    /**
     * Public, but it reads the resourceId field, so fences are tagged with the id from the last
     * applyUpdates call. An object at index 1 becomes one GeoFence, and a JSON null there with an
     * id gives GeoFence.createEmpty. The two checks exclude each other, so the result has at most
     * one element.
     */
    fun parseGeoFenceModels(gson: Gson, ja: JsonArray): List<GeoFenceData> {
        val geoFenceModels = mutableListOf<GeoFence>()
        val index = ja[0]
        val id: Int? = index?.asInt
        val driverModelElement: JsonElement? = ja[1]

        if (driverModelElement != null && driverModelElement.isJsonObject) {
            val fence = gson.fromJson(driverModelElement.asJsonObject, GeoFence::class.java)

            fence.resourceId = resourceId
            geoFenceModels.add(fence)
        }

        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            geoFenceModels.add(GeoFence.createEmpty(id, resourceId))
        }

        return geoFenceModels.toGeoFenceDataList()
    }

    /**
     * Mirrors parseGeoFenceModels for groups: an object body is deserialized and tagged with
     * resourceId, and a JSON null body with an id becomes GeoFencesGroup.createEmpty.
     */
    fun parseGeoFencesGroupModels(gson: Gson, ja: JsonArray): List<GeoFencesGroupData> {
        val geoFencesGroupModels = mutableListOf<GeoFencesGroup>()
        val index = ja[0]
        val id: Int? = index?.asInt
        val driverModelElement: JsonElement? = ja[1]

        if (driverModelElement != null && driverModelElement.isJsonObject) {
            val dto = gson.fromJson(driverModelElement.asJsonObject, GeoFencesGroup::class.java)

            dto.resourceId = resourceId
            geoFencesGroupModels.add(dto)
        }

        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            geoFencesGroupModels.add(GeoFencesGroup.createEmpty(id, resourceId))
        }

        return geoFencesGroupModels.toGeoFencesGroupDataList()
    }

    /**
     * Unlike the geofence parsers, this sets no resource id on the templates; the empty template
     * gets the id widened to Long.
     */
    fun parseNotificationTemplates(gson: Gson, ja: JsonArray): List<NotificationTemplate> {
        val notificationTemplates = mutableListOf<NotificationTemplate>()
        val index = ja[0]
        val id: Int? = index?.asInt
        val notificationlement: JsonElement? = ja[1]

        if (notificationlement != null && notificationlement.isJsonObject) {
            val template = gson.fromJson(notificationlement.asJsonObject, NotificationTemplate::class.java)
            notificationTemplates.add(template)
        }

        if ((ja[1].isJsonNull || ja[1] == null) && id != null) {
            notificationTemplates.add(NotificationTemplate.createEmpty(id.toLong()))
        }

        return notificationTemplates
    }

    private fun parseReportTemplates(ja: JsonArray): List<ReportTemplateData> {
        val jsonElement = ja[0]
        val id: Int? = jsonElement?.asInt
        val reportTemplateModelList = mutableListOf<ReportTemplateModel>()

        // && binds tighter than ||, so this branch runs when index 1 is not JSON null or when the
        // id is missing; only [id, null] with a non-null id falls through to the empty template.
        // For example, [5, {…}] deserializes one model, [null, null] returns an empty list, and
        // [5, null] goes below.
        if (!ja[1].isJsonNull && ja[1] != null || id == null) {
            val reportTemplateModelElement: JsonElement? = ja[1]

            if (reportTemplateModelElement != null && reportTemplateModelElement.isJsonObject) {
                val jsonObject = reportTemplateModelElement.asJsonObject
                val reportTemplateModelData = gson.fromJson(jsonObject, ReportTemplateModel::class.java)

                reportTemplateModelData.resourceId = resourceId
                reportTemplateModelList.add(reportTemplateModelData)
            }

            // Deserialized models go through the filtered conversion, while the empty template
            // below uses the unfiltered one.
            return reportTemplateModelList.toFilteredReportTemplateDataList()
        }

        // id is non-null here because of the condition above.
        val reportTemplateModelData = ReportTemplateModel.createEmpty(id)

        reportTemplateModelData.resourceId = resourceId
        reportTemplateModelList.add(reportTemplateModelData)

        return reportTemplateModelList.toReportTemplateDataList()
    }

    /**
     * Returns the held instance itself, so later applyUpdates calls that put fields into it also
     * change what an earlier caller received.
     */
    fun getResourceData(): ResourceData? {
        return resourceData
    }

    fun applyUpdates(resourceId: Long, jo: JsonObject) {
        // Set before any parsing, because every parse and merge below reads it.
        this.resourceId = resourceId

        // The TypeToken lets Gson turn the object into a String-keyed map of raw elements, so each
        // value is dispatched in its JSON form.
        val type = object : TypeToken<Map<String, JsonElement>>() {}.type
        val map: Map<String, JsonElement> = gson.fromJson(jo, type)

        // Keys of the resource update message
        for ((key, value) in map) {
            // Unknown keys are ignored. A value of the wrong JSON shape makes asJsonPrimitive or
            // asJsonArray throw, and changes from keys handled before it stay in resourceData.
            when (key) {
                "uacl"   -> updateAccessLevel(value.asJsonPrimitive.asLong)
                "drvrsu" -> mergeDrivers(parseDrivers(value.asJsonArray))
                "zlu"    -> mergeGeoFences(parseGeoFences(value.asJsonArray))
                "zgu"    -> mergeGeoFencesGroups(parseGeoFencesGroups(value.asJsonArray))
                "unfu"   -> mergeNotifications(parseNotifications(value.asJsonArray))
                "repu"   -> mergeReportTemplates(parseReportTemplates(value.asJsonArray))
            }
        }
    }
}
