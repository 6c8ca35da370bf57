/*
 * Stores a Long list in one Room column as a Gson JSON array.
 */
package com.jalberix.wialon.local.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LongListConverter {

    @JvmStatic
    @TypeConverter
    fun toJson(ids: List<Long>) = Gson().toJson(ids)

    @JvmStatic
    @TypeConverter
    fun fromJson(s: String?): List<Long> {
        // The anonymous subclass keeps the List<Long> element type at runtime so Gson can use it.
        val t = object: TypeToken<List<Long>>() {}.type
        return Gson().fromJson<List<Long>>(s, t)
    }
}
