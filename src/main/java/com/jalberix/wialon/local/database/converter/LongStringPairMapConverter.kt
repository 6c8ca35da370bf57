/*
 * Stores a Long-keyed map of string pairs in one Room column as Gson JSON and reads it back
 * through a type token.
 */
package com.jalberix.wialon.local.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LongStringPairMapConverter {

    @JvmStatic
    @TypeConverter
    fun toJson(map: Map<Long, Pair<String, String>>?): String? = map?.let { Gson().toJson(it) }

    @JvmStatic
    @TypeConverter
    fun fromJson(s: String?): Map<Long, Pair<String, String>> {
        // Null or empty text yields an empty map, never null.
        return if (s.isNullOrEmpty()) {
            emptyMap()
        } else {
            val t = object : TypeToken<Map<Long, Pair<String, String>>>() {}.type
            Gson().fromJson(s, t)
        }
    }

}
