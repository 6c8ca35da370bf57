/*
 * Implements NotificationService by turning notification, template and mobile app edits into JSON
 * parameter objects. Single requests go through NotificationsApi, while message loads and
 * multi-notification calls go through BatchExecutor. Every request uses the base URL from
 * urlHelper and the caller's session id, and each response passes through unwrap from
 * ResponseUnwrapper. saveNotification first reads the stored template with
 * getNotificationTemplates, rewrites its actions with buildPayload so mobile-app actions include
 * the user, then sends buildUpdateParams with callMode update. saveTemplate works from a template
 * the caller already holds. The repository keeps no state of its own between calls, but it
 * modifies some of the objects passed to it.
 */
package app.notifications

import action.NotificationActionType
import action.NotificationService
import action.addRegisterEventAction
import action.removeRegisterEventAction
import app.batch.BatchBuilder
import app.batch.BatchExecutor
import app.batch.BatchResponseSet
import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import app.network.ResponseUnwrapper
import app.request.ExtraFieldGroup
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.api.notifications.NotificationsApi
import com.jalberix.wialon.remote.item.toMobileAppData
import com.jalberix.wialon.remote.item.toNotificationDataFromDetailed
import com.jalberix.wialon.remote.model.NotificationMessage
import ui.UrlHelper

class NotificationRepository(
    private val notificationApi: NotificationsApi,
    private val batchApi: BatchExecutor,
    private val urlHelper: UrlHelper,
) : ResponseUnwrapper(), NotificationService {

    /**
     * Reads full templates for the given notification ids of one resource in one request.
     * loadTemplatesByIds returns the result directly, and saveNotification uses it as the base for
     * an update.
     */
    private fun getNotificationTemplates(
        idResource: Long,
        idsNotifications: List<Long>,
        sid: String,
    ): List<NotificationTemplateDetailed> {
        val params = JsonObject().apply {
            addProperty("itemId", idResource)
            // col lists the requested ids in the order given; an empty list sends an empty array.
            add("col", JsonArray().apply { idsNotifications.forEach { add(it) } })
        }
        return unwrap(
            notificationApi.getNotificationTemplates(
                endpoint = urlHelper.getBaseUrl(),
                paramsJson = params.toString(),
                sid = sid,
            ),
        )
    }

    /**
     * Batch API call "messages/load_last" params for a single msgFlag.
     */
    private fun buildLoadLastParams(
        unitId: Long,
        mflag: Int,
        lastId: Long,
        lastTime: Long,
        loadCount: Int,
    ): JsonObject =
        JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("lastTime", lastTime)
            // lastCount and loadCount both receive loadCount, so one number bounds both fields.
            addProperty("lastCount", loadCount)
            // flags is the fixed bit set OR'd with mflag, so the constant's bits stay set for
            // every msgFlag and mflag can only add bits.
            addProperty("flags", 0x1140000 or mflag)
            // Int.MAX_VALUE sets every bit except the sign bit.
            addProperty("flagsMask", Int.MAX_VALUE)
            addProperty("loadCount", loadCount)
        }

    /**
     * Mixes two sources. Identity, units, trigger and actions come from notificationData, while
     * text, activation times, timezone, language, limits, schedules and duration fields are copied
     * from the stored template, so those keep their saved values.
     */
    private fun buildUpdateParams(
        notificationDetailed: NotificationTemplateDetailed,
        notificationData: NotificationData,
        hasExpr: Boolean,
    ): JsonObject =
        JsonObject().apply {
            addProperty("itemId", notificationData.resourceId)
            addProperty("id", notificationData.id)
            addProperty("n", notificationData.name)
            add("un", JsonArray().apply { notificationData.itemsIds.forEach { add(it) } })
            // With hasExpr the trigger is type expression with an empty p object and the
            // expression and conditions alongside. Otherwise controlType and controlParameters are
            // sent as they are.
            if (hasExpr) {
                add("trg", JsonObject().apply {
                    addProperty("t", "expression")
                    add("p", JsonObject())
                    addProperty("expression", notificationData.expression)
                    add("conditions", notificationData.conditions)
                })
            } else {
                add(
                    "trg",
                    JsonObject().apply {
                        addProperty("t", notificationData.controlType)
                        add("p", notificationData.controlParameters)
                    },
                )
            }
            add("act", notificationData.actions)
            addProperty("txt", notificationDetailed.text)
            addProperty("ta", notificationDetailed.activationTime)
            addProperty("td", notificationDetailed.deactivationTime)
            addProperty("tz", notificationDetailed.timezone)
            addProperty("la", notificationDetailed.language)
            addProperty("ma", notificationDetailed.maxAlarmCount)
            // sch and ctrl_sch are added as JSON elements, so the template's schedule objects are
            // sent unchanged.
            add("sch", notificationDetailed.timeLimitation)
            add("ctrl_sch", notificationDetailed.maxAlarmCountInterval)
            addProperty("fl", notificationDetailed.flags)
            addProperty("mast", notificationDetailed.minDurationAlertState)
            addProperty("mpst", notificationDetailed.minDurationPreviousState)
            addProperty("cdt", notificationDetailed.timeOfAlarm)
            addProperty("mmtd", notificationDetailed.maxTimeBetween)
            addProperty("cp", notificationDetailed.periodOfControl)
        }

    /**
     * Builds parameters for a new notification. Name, text, activation time, units, trigger and
     * actions come from notificationData, language and timezone come from the caller, and every
     * other field takes a fixed default.
     */
    private fun buildCreateParams(
        notificationData: NotificationData,
        language: String,
        timezone: Int,
        hasExpr: Boolean,
    ): JsonObject =
        JsonObject().apply {
            // defTime of 3600 fills both mmtd and cp below.
            val defTime = 3600
            addProperty("itemId", notificationData.resourceId)
            addProperty("id", notificationData.id)
            addProperty("n", notificationData.name)
            addProperty("txt", notificationData.text)
            addProperty("ta", notificationData.activationTime)
            // Deactivation time and max alarm count start at 0, as do fl, mast, mpst and cdt
            // further down.
            addProperty("td", 0)
            addProperty("tz", timezone)
            addProperty("la", language)
            addProperty("ma", 0)
            // sch and ctrl_sch are two separate objects with identical all-zero fields, so a later
            // change to one does not affect the other.
            add(
                "sch",
                JsonObject().apply {
                    addProperty("f1", 0)
                    addProperty("f2", 0)
                    addProperty("t1", 0)
                    addProperty("t2", 0)
                    addProperty("m", 0)
                    addProperty("y", 0)
                    addProperty("w", 0)
                },
            )
            add(
                "ctrl_sch",
                JsonObject().apply {
                    addProperty("f1", 0)
                    addProperty("f2", 0)
                    addProperty("t1", 0)
                    addProperty("t2", 0)
                    addProperty("m", 0)
                    addProperty("y", 0)
                    addProperty("w", 0)
                },
            )
            add("un", JsonArray().apply { notificationData.itemsIds.forEach { add(it) } })
            // The trigger is chosen the same way as in buildUpdateParams.
            if (hasExpr) {
                add(
                    "trg",
                    JsonObject().apply {
                        addProperty("t", "expression")
                        add("p", JsonObject())
                        addProperty("expression", notificationData.expression)
                        add("conditions", notificationData.conditions)
                    },
                )
            } else {
                add(
                    "trg",
                    JsonObject().apply {
                        addProperty("t", notificationData.controlType)
                        add("p", notificationData.controlParameters)
                    },
                )
            }
            add("act", notificationData.actions)
            addProperty("fl", 0)
            addProperty("mast", 0)
            addProperty("mpst", 0)
            addProperty("cdt", 0)
            addProperty("mmtd", defTime)
            addProperty("cp", defTime)
        }

    /**
     * Asks updateDataFlags for the item whose id is unitId, using the NOTIFICATIONS field group.
     * It then gathers the notifications of every returned resource into one list.
     */
    override fun loadNotificationsForUnit(
        unitId: Long,
        sid: String,
    ): List<NotificationData> {
        val main = JsonObject()
        main.addProperty("type", "col")
        main.addProperty("max_items", -1)
        // data holds only unitId, and the same id is also passed as resourceId to the call.
        main.add("data", JsonArray().apply { add(unitId) })
        main.addProperty("mode", 1)
        main.addProperty("flags", ExtraFieldGroup.NOTIFICATIONS.flag)
        val objWithUpdateDataFlagsSpec = JsonObject()
        objWithUpdateDataFlagsSpec.add("spec", JsonArray().apply { add(main) })
        val resources: List<ResourceData> = unwrap(
            notificationApi.updateDataFlags(
                resourceId = unitId,
                apiUrl = urlHelper.getBaseUrl(),
                paramsJson = objWithUpdateDataFlagsSpec.toString(),
                sid = sid,
            ),
        )

        val notifications = mutableListOf<NotificationData>()

        // Resources whose notifications is null are skipped. Notifications keep the response
        // order, and an empty response yields an empty list.
        for (resourceData in resources) {
            resourceData.notifications?.let { notifications.addAll(it) }
        }

        return notifications
    }

    /**
     * Create parameters get callMode create and go through updateNotification. The unwrapped
     * result is discarded, so nothing is returned.
     */
    override fun sendNotification(
        notificationData: NotificationData,
        lang: String,
        timezone: Int,
        sid: String,
        expr: Boolean,
    ) {
        val notificationCreateParams = buildCreateParams(notificationData, lang, timezone, expr)
        notificationCreateParams.addProperty("callMode", "create")

        unwrap(
            notificationApi.updateNotification(
                endpoint = urlHelper.getBaseUrl(),
                paramsJson = notificationCreateParams.toString(),
                sid = sid,
            ),
        )
    }

    /**
     * Switches a stored notification on or off, addressed only by resourceId and id. e is 1 when
     * isNotificationEnabled is true and 0 otherwise.
     */
    override fun sendNotificationAsync(
        notificationData: NotificationData,
        isNotificationEnabled: Boolean,
        sid: String,
    ) {
        val notificationEnableParams =
            JsonObject().apply {
                addProperty("itemId", notificationData.resourceId)
                addProperty("id", notificationData.id)
                addProperty("callMode", "enable")
                addProperty("e", if (isNotificationEnabled) 1 else 0)
            }

        unwrap(
            notificationApi.updateNotification(
                endpoint = urlHelper.getBaseUrl(),
                paramsJson = notificationEnableParams.toString(),
                sid = sid,
            ),
        )
    }

    /**
     * One batch API call "messages/load_last" per msgFlag.
     */
    override fun loadMessageCounts(
        unitId: Long,
        userId: Long,
        messageIds: List<Int>,
        lastId: Long,
        lastTime: Long,
        loadCount: Int,
        sid: String,
    ): Map<Int, List<NotificationMessageData>> {
        // Calls are added in messageIds order, one per msgFlag, each with its own
        // MessagesLoadParser. The loop below reads response idx for messageIds[idx], e.g.
        // messageIds [4, 8] is matched with responses 0 and 1.
        val calls =
            BatchBuilder().apply {
                for (mflag in messageIds) {
                    addCall(
                        svc = "messages/load_last",
                        params = buildLoadLastParams(unitId, mflag, lastId, lastTime, loadCount),
                        parser = MessagesLoadParser(),
                    )
                }
            }

        val responses: BatchResponseSet =
            unwrap(
                batchApi.executeBatch(
                    urlHelper.getBaseUrl(),
                    calls,
                    sid,
                ),
            )

        // each msgFlag produces one response
        val result = mutableMapOf<Int, List<NotificationMessageData>>()
        val responseList = responses.responses
        // When the batch returns no responses, the map stays empty rather than holding empty lists
        // per flag.
        if (!responseList.isNullOrEmpty()) {
            for ((idx, mflag) in messageIds.withIndex()) {
                // A failed call yields an empty list for its flag. A flag repeated in messageIds
                // keeps only the result of its last position.
                val response = responseList[idx]
                val messages: List<NotificationMessage> =
                    if (response.isSuccess) (response.data as List<NotificationMessage>) else emptyList()
                result[mflag] = messages.toDataList(userId)
            }
        }

        return result
    }

    override fun registerMobileApp(
        mobileApp: MobileAppData,
        sid: String,
    ): MobileAppData {
        // When id is null, no request is made and a default MobileAppData is returned.
        if (mobileApp.id == null) return MobileAppData()
        val removeParams =
            JsonObject().apply {
                addProperty("itemId", mobileApp.userId)
                addProperty("id", mobileApp.id)
                addProperty("callMode", "delete")
            }
        val result =
            unwrap(
                notificationApi.updateMobileApp(
                    endpoint = urlHelper.getBaseUrl(),
                    paramsJson = removeParams.toString(),
                    sid = sid,
                ),
            )
        return result.toMobileAppData()
    }

    /**
     * Returns a new array with one entry per element of oldAction, in order. Only mobile_apps
     * actions whose p.apps string parses to an object with a Wialon array are changed; every other
     * element is added unchanged.
     */
    override fun buildPayload(
        oldAction: JsonArray,
        userId: Long,
    ): JsonArray =
        JsonArray().apply {
            for (element in oldAction) {
                var appendElement = element
                // The loop runs at most once: element never changes and every path ends in break,
                // so each break means the element is left as it is.
                while (element.isJsonObject) { // looking for mobile app
                    // asJsonObject returns the same object held in oldAction, so the edits below
                    // also change the caller's array, and the new array shares those objects.
                    val oldElement = element.asJsonObject
                    if (!oldElement.has("t") || oldElement.get("t").asString != "mobile_apps") break
                    if (!oldElement.has("p") || !oldElement.get("p").asJsonObject.has("apps")) break
                    val params = oldElement.get("p").asJsonObject
                    // apps holds JSON encoded as a string. It is parsed, edited and written back
                    // as a string, e.g. "{\"Wialon\":[5]}" with userId 7 becomes
                    // "{\"Wialon\":[5,7]}".
                    val apps = JsonParser().parse(params.get("apps").asString)
                    if (apps !is JsonObject) break
                    if (!apps.asJsonObject.has("Wialon")) break
                    val wialon = apps.asJsonObject.get("Wialon").asJsonArray
                    // The id is added only if absent, so calling this again with the same userId
                    // adds no duplicate.
                    if (!wialon.contains(JsonPrimitive(userId))) {
                        wialon.add(userId)
                    }
                    // apps is replaced by a fresh string holding only the Wialon key, so any other
                    // keys of the parsed apps object are dropped.
                    params.remove("apps")
                    params.addProperty(
                        "apps",
                        JsonObject().apply { add("Wialon", wialon) }.toString(),
                    )
                    // An existing store_msg value is kept; only a missing one is set to "1".
                    if (!params.has("store_msg")) {
                        params.addProperty("store_msg", "1")
                    }
                    // params is the object already stored under p, so re-adding it keeps the
                    // edited content.
                    oldElement.remove("p")
                    oldElement.add("p", params)
                    appendElement = oldElement
                    break
                }
                add(appendElement)
            }
        }

    /**
     * Deletes one notification, addressed by resourceId and id. The unwrapped result is discarded.
     */
    override fun cancelNotification(
        notificationData: NotificationData,
        sid: String,
    ) {
        val paramsRemove =
            JsonObject().apply {
                addProperty("itemId", notificationData.resourceId)
                addProperty("id", notificationData.id)
                addProperty("callMode", "delete")
            }

        unwrap(
            notificationApi.updateNotification(
                endpoint = urlHelper.getBaseUrl(),
                paramsJson = paramsRemove.toString(),
                sid = sid,
            ),
        )
    }

    /**
     * Creates or updates a mobile app record under the user item, with itemId set to userId. A
     * null id selects callMode create with id 0; otherwise callMode update is sent with the
     * existing id.
     */
    override fun updateMobileApp(
        mobileApp: MobileAppData,
        sid: String,
    ): MobileAppData {
        val params =
            JsonObject().apply {
                addProperty("n", mobileApp.name)
                addProperty("uid", mobileApp.registrationId)
                add(
                    "as",
                    JsonObject().apply {
                        addProperty("appid", mobileApp.appId)
                        addProperty("type", mobileApp.pushType)
                        addProperty("device", mobileApp.device)
                    },
                )

                add(
                    "cp",
                    JsonObject().apply {
                        addProperty("un", mobileApp.userName)
                        addProperty("ui", mobileApp.userId)
                        // uh is sent only when urlHash is non-null, after conversion with toInt.
                        mobileApp.urlHash?.let { addProperty("uh", it.toInt()) }
                    },
                )
                addProperty("itemId", mobileApp.userId)
                if (mobileApp.id == null) { // new mobile app
                    addProperty("id", 0)
                    addProperty("callMode", "create")
                } else {
                    addProperty("id", mobileApp.id)
                    addProperty("callMode", "update")
                }
            }

        return unwrap(
            notificationApi.updateMobileApp(
                endpoint = urlHelper.getBaseUrl(),
                paramsJson = params.toString(),
                sid = sid,
            ),
        ).toMobileAppData()
    }

    /**
     * Builds one call per notification, each with callMode delete for its resourceId and id. What
     * updateNotifications returns is passed to executeBatch together with the base URL and session
     * id.
     */
    override fun sendNotifications(
        notificationData: List<NotificationData>,
        sid: String,
    ) {
        val result =
            notificationApi.updateNotifications(
                params =
                    notificationData.map {
                        JsonObject().apply {
                            addProperty("itemId", it.resourceId)
                            addProperty("id", it.id)
                            addProperty("callMode", "delete")
                        }
                    },
            )

        val batchResponses = batchApi.executeBatch(urlHelper.getBaseUrl(), result, sid)

        // The BatchResponseSet is unwrapped, but per-call results are not examined and nothing is
        // returned.
        unwrap<BatchResponseSet>(batchResponses)
    }

    /**
     * Mobile-app actions are extended with userId and resourceId is set to idResource. The
     * template is then converted to NotificationData, so buildUpdateParams can take fields from
     * both.
     */
    override fun saveTemplate(
        idResource: Long,
        userId: Long,
        notificationData: NotificationTemplateDetailed,
        sid: String,
        hasExpr: Boolean,
    ) {
        // The passed template is modified in place; its actions and resourceId change before
        // conversion.
        notificationData.actions = buildPayload(notificationData.actions, userId)
        notificationData.resourceId = idResource
        val notification = notificationData.toNotificationDataFromDetailed()

        val params = buildUpdateParams(notificationData, notification, hasExpr)
        params.addProperty("callMode", "update")
        // Only the request sits inside try. An exception from it is printed and swallowed, so the
        // caller gets no signal of failure, while exceptions from the earlier steps still
        // propagate.
        try {
            unwrap(
                notificationApi.updateNotification(
                    endpoint = urlHelper.getBaseUrl(),
                    paramsJson = params.toString(),
                    sid = sid,
                ),
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Delegates straight to getNotificationTemplates.
     */
    override fun loadTemplatesByIds(
        idResource: Long,
        notificationIds: List<Long>,
        sid: String,
    ): List<NotificationTemplateDetailed> = getNotificationTemplates(idResource, notificationIds, sid)

    /**
     * Updates a stored notification from edited NotificationData. The stored template is read and
     * its register-event action is added or removed to match the edit. Its actions are then run
     * through buildPayload into notificationData, and the update is sent with the template's
     * schedule and limit fields.
     */
    override fun saveNotification(
        idResource: Long,
        loggedInUserId: Long,
        notificationData: NotificationData,
        sid: String,
        hasExpression: Boolean,
    ) {
        val loadedNotificationItem =
            getNotificationTemplates(
                idResource,
                listOf(notificationData.id),
                sid,
            )
        // first() throws NoSuchElementException when no template comes back for the id. Only the
        // first template is used.
        val actions = loadedNotificationItem.first().actions
        // bring the stored template's register-event action in line with the edited notification
        val registerEvent = NotificationActionType.REGISTER_EVENT_FOR_UNIT
        // Presence is tested by substring search in the serialized JSON, so the tag text anywhere
        // in an action array counts. If the edit has the tag and the stored template does not, it
        // is added; in the reverse case it is removed; otherwise nothing changes.
        if (notificationData.actions.toString().contains(registerEvent.tag) &&
            !actions.toString().contains(registerEvent.tag)
        ) {
            actions.addRegisterEventAction()
        } else if (!notificationData.actions.toString().contains(registerEvent.tag) &&
            actions.toString().contains(registerEvent.tag)
        ) {
            actions.removeRegisterEventAction()
        }
        val templateDetailed = loadedNotificationItem.first()
        // templateDetailed is the same element read at 515, so its actions include any
        // register-event change made above.
        notificationData.actions = buildPayload(templateDetailed.actions, loggedInUserId)

        // notificationData.actions was just replaced on the caller's object, so buildUpdateParams
        // sends the rebuilt actions, and the caller still sees them after return.
        val params = buildUpdateParams(loadedNotificationItem.first(), notificationData, hasExpression)
        params.addProperty("callMode", "update")

        unwrap(
            notificationApi.updateNotification(
                endpoint = urlHelper.getBaseUrl(),
                paramsJson = params.toString(),
                sid = sid,
            ),
        )
    }

    /**
     * Parses one messages/load_last response. An error found by ErrorParser is returned as an
     * error ApiResult; otherwise the result lists one NotificationMessage per usable message.
     */
    internal class MessagesLoadParser : ResponseParser<List<NotificationMessage>>() {
        override fun parseElement(root: JsonElement?): ApiResult<List<NotificationMessage>> {
            ErrorParser.parseError(root)?.let { return ApiResult(it) }
            val obj = root!!.asJsonObject
            val messages = mutableListOf<NotificationMessage>()
            // Both count and messages must be present. If either is missing, the result is a
            // successful empty list.
            if (obj.has("count") && obj.has("messages")) {
                val msgsArr = obj.get("messages").asJsonArray
                for (x in msgsArr) {
                    // Entries that are not objects or that lack p are skipped, so the list can be
                    // shorter than messages.
                    if (!x.isJsonObject) continue
                    val msgObj = x.asJsonObject
                    if (!msgObj.has("p")) continue
                    val pObj = msgObj.get("p").asJsonObject
                    // Only the p object is deserialized into NotificationMessage; fields outside p
                    // are ignored.
                    val message = getGson().fromJson(pObj, NotificationMessage::class.java)
                    messages.add(message)
                }
            }
            return ApiResult(messages)
        }
    }
}
