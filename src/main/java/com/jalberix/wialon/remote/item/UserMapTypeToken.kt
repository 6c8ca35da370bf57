/*
 * Gson type token that UserEventProcessor uses to read a user event as a map from key to
 * JsonElement.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

internal class UserMapTypeToken : TypeToken<Map<String, JsonElement>>()
