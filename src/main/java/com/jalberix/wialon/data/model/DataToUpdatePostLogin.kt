/*
 * Bundles the locale, DST pairs, notifications, resources, report templates, drivers and map
 * providers into one mutable holder for updating after login.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.repository.map.MapProviderData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData

data class DataToUpdatePostLogin(
    var locale: Pair<String, Int>,
    var dst: List<Pair<Long, Long>>,
    var userNotifications: List<UserNotificationModel>,
    var resourceData: List<ResourceData>,
    var reportsTemplates: List<ReportTemplateData>,
    var drivers: List<DriverData>,
    var mapProviders: List<MapProviderData>,
)
