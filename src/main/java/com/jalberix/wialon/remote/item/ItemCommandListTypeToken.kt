/*
 * Gson type token for decoding a JSON array into a list of Command.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.commands.Command

internal class ItemCommandListTypeToken : TypeToken<List<Command>>()
