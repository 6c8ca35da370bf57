/*
 * Streams a JSON array of entries into lists of Item, grouped by ObjectType. parse walks the array
 * with a JsonReader. readEntry takes the "i" id and the "d" body from each entry object. readItem
 * builds the Item through ItemJsonParser, using the endpoint and ownerId. addItem puts each result
 * in its type's bucket. parseElement builds no items and returns an empty map.
 */
package com.jalberix.wialon.remote.parser

import app.access2.ObjectType
import app.network.ApiResult
import app.network.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.jalberix.wialon.remote.model.Item

class ItemsByTypeParser(

    gson: Gson,

    private val endpoint: String,

    private val ownerId: Long? = null

) : ResponseParser<Map<ObjectType, List<Item>>>(gson) {

    override fun parseElement(element: JsonElement?): ApiResult<Map<ObjectType, List<Item>>> {
        val itemsMap = mutableMapOf<ObjectType, MutableList<Item>>()

        return ApiResult(itemsMap)
    }

    override fun parse(jsonReader: JsonReader): ApiResult<Map<ObjectType, List<Item>>> {
        val itemsMap = mutableMapOf<ObjectType, MutableList<Item>>()

        jsonReader.beginArray()

        while (jsonReader.hasNext()) {
            val parseResult = readEntry(jsonReader)
            val entryId = parseResult.first
            // An entry whose "d" is missing, null or not an object gives a null item and adds
            // nothing to the map.
            val item = parseResult.second ?: continue

            // Any cls other than the unit-group id falls back to AVL_UNIT, so unknown classes end
            // up in the unit list.
            val objectType = when (item.cls) {
                ObjectType.AVL_UNIT.id -> ObjectType.AVL_UNIT
                ObjectType.AVL_UNIT_GROUP.id -> ObjectType.AVL_UNIT_GROUP
                else -> ObjectType.AVL_UNIT
            }

            itemsMap.addItem(objectType, item)
        }

        jsonReader.endArray()

        return ApiResult(itemsMap)
    }

    private fun readEntry(reader: JsonReader): Pair<Long?, Item?> {
        var entryId: Long? = null
        var item: Item? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // entryId reaches readItem only when "i" comes before "d" in the object. If "d" comes
            // first, the item keeps only the id that ItemJsonParser gave it.
            when (reader.nextName()) {
                "i" -> entryId = readId(reader)
                "d" -> item = readItem(reader, entryId)
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        return entryId to item
    }

    private fun readId(reader: JsonReader): Long? {
        return when (reader.peek()) {
            JsonToken.NUMBER -> reader.nextLong()
            // A string id that does not parse as a Long gives null rather than throwing.
            JsonToken.STRING -> reader.nextString().toLongOrNull()
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    private fun readItem(reader: JsonReader, entryId: Long?): Item? {
        return when (reader.peek()) {
            // The entry id is copied into the item only when the body had no id of its own.
            JsonToken.BEGIN_OBJECT -> ItemJsonParser
                .parseItem(getGson(), reader, endpoint, ownerId)
                .also { if (it.id == null) it.id = entryId }
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    private fun MutableMap<ObjectType, MutableList<Item>>.addItem(objectType: ObjectType, item: Item) {
        // getOrPut creates a list on the first item of a type, so only types with at least one
        // item appear as keys.
        getOrPut(objectType) { mutableListOf() }.add(item)
    }
}
