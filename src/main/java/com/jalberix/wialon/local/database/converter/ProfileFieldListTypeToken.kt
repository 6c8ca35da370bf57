/*
 * Named type token that keeps List<ProfileFieldData> available at runtime for Gson parsing.
 */
package com.jalberix.wialon.local.database.converter

import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.ProfileFieldData

class ProfileFieldListTypeToken : TypeToken<List<ProfileFieldData>>()
