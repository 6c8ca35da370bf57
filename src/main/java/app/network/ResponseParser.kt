package app.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.stream.JsonReader
import com.jalberix.wialon.remote.parser.parseJsonBody
import okhttp3.Response

abstract class ResponseParser<T>
/**
 * Default constructor
 * @param gson Gson instance to deal with JSON
 */
@JvmOverloads constructor(private val gson: Gson = Gson()) {
    open fun parse(jsonReader: JsonReader): ApiResult<T> {
        // Reads the stream with a new default Gson, not the instance passed in.
        return parseElement(Gson().fromJson(jsonReader, JsonElement::class.java))
    }

    /**
     * Parse server Http response
     * @param response Http response
     * @return analyzed result
     */
    fun parseResponse(response: Response): ApiResult<T> {
        // A missing body passes null, so parseElement must accept null.
        return parseElement(response.body?.let { it.parseJsonBody() })
    }

    abstract fun parseElement(element: JsonElement?): ApiResult<T>

    protected fun getGson(): Gson {
        return gson
    }
}
