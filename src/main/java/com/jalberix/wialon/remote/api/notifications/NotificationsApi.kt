/*
 * Declares the remote notification calls. One of them only builds a batch, and the others each
 * take an endpoint, JSON-encoded params and a session id, and return an ApiResult.
 */
package com.jalberix.wialon.remote.api.notifications

import app.batch.BatchBuilder
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.model.MobileAppModel
import app.network.ApiResult

interface NotificationsApi {

    /**
     * Returns a builder without sending anything; the caller executes the batch.
     */
    fun updateNotifications(params: List<JsonObject>): BatchBuilder

    fun updateDataFlags(resourceId: Long, apiUrl: String, paramsJson: String, sid: String): ApiResult<List<ResourceData>>

    fun getNotificationTemplates(endpoint: String, paramsJson: String, sid: String): ApiResult<List<NotificationTemplateDetailed>>

    fun updateNotification(endpoint: String, paramsJson: String, sid: String): ApiResult<Unit>

    fun updateMobileApp(endpoint: String, paramsJson: String, sid: String): ApiResult<MobileAppModel>
}
