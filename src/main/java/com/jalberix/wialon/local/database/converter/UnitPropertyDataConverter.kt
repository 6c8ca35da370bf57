/*
 * Stores one UnitPropertyData object in one Room column as Gson JSON, parsing it back by its class
 * rather than by a type token.
 */
package com.jalberix.wialon.local.database.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.jalberix.wialon.data.model.item.UnitPropertyData

object UnitPropertyDataConverter {

    @JvmStatic
    @TypeConverter
    fun fromJson(value: String): UnitPropertyData? {
        return Gson().fromJson(value, UnitPropertyData::class.java)
    }

    @JvmStatic
    @TypeConverter
    fun toJson(value: UnitPropertyData): String {
        return Gson().toJson(value)
    }

}
