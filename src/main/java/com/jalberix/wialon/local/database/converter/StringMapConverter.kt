/*
 * Stores a string-to-string map in one Room column as Gson JSON and reads it back through a type
 * token.
 */
package com.jalberix.wialon.local.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object StringMapConverter {

    @JvmStatic
    @TypeConverter
    fun toJson(map: Map<String, String>?): String? = map?.let { Gson().toJson(it) }

    @JvmStatic
    @TypeConverter
    fun fromJson(s: String?): Map<String, String> {
        // Null or empty text yields an empty map, never null.
        return if (s.isNullOrEmpty()) {
            emptyMap()
        } else {
            val t = object : TypeToken<Map<String, String>>() {}.type
            Gson().fromJson(s, t)
        }
    }

}
