package app.remote2

import com.google.gson.Gson
import com.jalberix.wialon.remote.item.ItemEventsResponse
import com.jalberix.wialon.remote.item.ProfileType
import com.jalberix.wialon.remote.item.UnitStatesResponse
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.Sensor
import app.access2.ObjectType
import app.batch.BatchBuilder
import app.network.ApiResult

/**
 * API access contract for remote item calls.
 */
interface WialonRemoteApi {
    /**
     * Retrieves total number of items matching provided search criteria.
     *
     * @param endpoint server endpoint to call.
     * @param paramsJson serialized search parameters.
     * @param sid session identifier.
     * @return total item count or API error.
     */
    fun fetchCount(endpoint: String, paramsJson: String, sid: String): ApiResult<Int>

    /**
     * Loads items from `core/search_items`.
     *
     * @param endpoint server endpoint.
     * @param paramsJson serialized search parameters.
     * @param sid session identifier.
     * @return items or API error.
     */
    fun loadItems(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Item>>

    /**
     * Loads the type library from `file/type_library`.
     */
    fun fetchTypeLibrary(endpoint: String, paramsJson: String, sid: String): ApiResult<List<List<ProfileType>>>

    /**
     * Searches items via `core/search_items`.
     *
     * @return matched items or API/parsing error.
     */
    fun searchItems(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Item>>

    /**
     * Updates one custom property of an item.
     */
    fun updateCustomProperty(endpoint: String, paramsJson: String, sid: String): ApiResult<Unit>

    /**
     * Updates video settings of a unit.
     *
     * Returns success/error contract without additional payload body.
     */
    fun updateVideoSettings(apiUrl: String, paramsJson: String, sid: String): ApiResult<Unit>

    /**
     * Searches items via `core/search_items`.
     */
    fun fetchItemBatch(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Item>>

    /**
     * Loads sensors of the found items.
     *
     * Sensors are extracted from `items[*].sens` and flattened into one list.
     */
    fun fetchSensors(id: Long, endpoint: String, paramsJson: String, sid: String): ApiResult<List<Sensor>>

    /**
     * Adds one `item/update_custom_property` call to batch builder.
     *
     * @return same builder instance.
     */
    fun addCustomProperty(builder: BatchBuilder, itemId: Long, key: String, value: String, gson: Gson): BatchBuilder

    /**
     * Checks for updates via `/events/check_updates`.
     */
    fun checkUpdates(endpoint: String, paramsJson: String, sid: String): ApiResult<UnitStatesResponse>

    /**
     * Reads hardware types via `core/get_hw_types`.
     */
    fun getHwTypes(endpoint: String, paramsJson: String, sid: String): ApiResult<String>

    /**
     * Loads positions via `messages/load_interval`.
     */
    fun loadMessages(endpoint: String, paramsJson: String, sid: String): ApiResult<List<Position>>

    /**
     * Loads notification templates.
     */
    fun fetchNotificationTemplates(id: Long, endpoint: String, paramsJson: String, sid: String): ApiResult<List<NotificationTemplate>>

    /**
     * Reads item events.
     *
     * Endpoint suffix is fixed to `avl_evts`; implementation builds final URL
     * from provided [endpoint].
     */
    fun getEvents(endpoint: String, sid: String): ApiResult<ItemEventsResponse>

    /**
     * Updates data flags via `core/update_data_flags` and returns items keyed by [ObjectType].
     */
    fun updateDataFlags(endpoint: String, paramsJson: String, sid: String): ApiResult<Map<ObjectType, List<Item>>>
}
