/*
 * Sends a batch as a form POST and turns the JSON reply into an ApiResult. A top-level array is
 * read through the builder's own parser set, which collects the results. A top-level object is
 * handed to ErrorParser as an error. Any other token yields a success wrapping the set unchanged.
 */
package app.batch

import app.network.ApiClient
import app.network.ApiClient.QueryParams
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorParser
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.Strictness
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.jalberix.wialon.remote.model.Error
import java.io.InputStreamReader

class HttpBatchExecutor(private val client: ApiClient) : ApiRepository(), BatchExecutor {

    override fun executeBatch(
            endpoint: String,
            batchBuilder: BatchBuilder,
            sid: String
    ) = executeSafely {
        val url = "$endpoint/wialon/ajax.html"
        val params = QueryParams.batch(batchBuilder.toJson(), sid)
        val response = client.postForm(url, params)

        if (response.isSuccessful.not()) throwForResponse(response)

        response.body!!.byteStream().use { inputStream ->
            JsonReader(InputStreamReader(inputStream)).use { reader ->
                reader.setStrictness(Strictness.LENIENT)

                val error: Error? = when (reader.peek()) {
                    JsonToken.BEGIN_ARRAY -> {
                        reader.beginArray()
                        val responseParsers = batchBuilder.getResponseParsers()
                        // Each readResponses call consumes as many array elements as there are
                        // registered parsers. The loop repeats until the array has no more
                        // elements.
                        while (reader.hasNext()) {
                            responseParsers.readResponses(reader)
                        }
                        reader.endArray()
                        null
                    }
                    JsonToken.BEGIN_OBJECT -> {
                        val jsonObject = Gson().fromJson<JsonObject>(reader, JsonObject::class.java)
                        ErrorParser.parseError(jsonObject)
                    }
                    else -> null
                }

                if (error == null) {
                    // Wraps the same set the builder owns, now holding the parsed results.
                    ApiResult(batchBuilder.getResponseParsers())
                } else {
                    ApiResult<BatchResponseSet>(error)
                }
            }
        }
    }


}
