/*
 * Stores a SensorState list in one Room column as Gson JSON and parses it back with a type token.
 */
package com.jalberix.wialon.local.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.item.SensorState

object SensorStateListConverter {

    @JvmStatic
    @TypeConverter
    fun toJson(list: List<SensorState>?): String = Gson().toJson(list)

    @JvmStatic
    @TypeConverter
    fun fromJson(string: String?): List<SensorState>? = Gson()
        .fromJson<List<SensorState>>(
            string,
            object : TypeToken<List<SensorState>>() {}.type
        )

}
