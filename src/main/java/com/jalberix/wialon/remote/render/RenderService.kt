/*
 * Declares the render calls made against a server, each taking the server URL and a session id and
 * returning an ApiResult, except removeLayer, which returns nothing, and addRemoveLayer, which
 * only queues a call in a batch.
 */
package com.jalberix.wialon.remote.render

import app.batch.BatchBuilder
import app.network.ApiResult
import com.google.gson.Gson
import com.jalberix.wialon.remote.model.MessageModel
import com.jalberix.wialon.remote.model.Position

interface RenderService {

    fun getHitTestPositions(
        serverUrl: String,
        lat1: Double,
        lon1: Double,
        timeFrom: Int,
        timeTo: Int,
        sid: String
    ): ApiResult<List<Position>>

    fun getHitTestIndex(
        serverUrl: String,
        unitId: Long,
        messageId: Long,
        hittestLayer: String,
        sid: String
    ): ApiResult<Long>

    fun removeLayer(
        serverUrl: String,
        hittestLayer: String,
        sid: String
    )

    fun getMessages(
        serverUrl: String,
        params: String,
        sid: String
    ): ApiResult<List<MessageModel>>

    fun getSensors(
        serverUrl: String,
        params: String,
        sid: String
    ): ApiResult<List<Map<Long, String>>>

    /**
     * Sends nothing itself: it adds a layer-removal call to the given builder and returns that
     * builder, so it can be chained with other batched calls.
     */
    fun addRemoveLayer(
        batchBuilder: BatchBuilder,
        gson: Gson,
        hitTestLayerName: String,
    ): BatchBuilder
}
