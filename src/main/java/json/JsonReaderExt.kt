package json

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader

/** Reads the next value of the reader as a JSON tree. */
fun JsonReader.readElement(): JsonElement = JsonParser.parseReader(this)

/** Reads the next value of the reader, which must be an object, as a JSON object. */
fun JsonReader.readObject(): JsonObject = readElement().asJsonObject
