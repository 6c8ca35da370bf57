/*
 * Gson type token that keeps the generic List<File> type available at runtime for deserialization.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.reflect.TypeToken

internal class FileListTypeToken : TypeToken<List<File>>()
