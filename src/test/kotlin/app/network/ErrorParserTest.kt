/*
 * Checks ErrorParser.parseError on parsed JSON: a nonzero error code yields an Error carrying the
 * reason, or an empty reason when none is given.
 */
package app.network

import com.google.gson.JsonParser
import com.jalberix.wialon.remote.model.Error
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The server reports a failed call as {"error": code, "reason": text}. */
class ErrorParserTest {

    @Test
    fun errorCodeAndReasonAreRead() {
        assertEquals(Error(4, "bad param"), ErrorParser.parseError(JsonParser.parseString("""{"error":4,"reason":"bad param"}""")))
        assertEquals(Error(1, ""), ErrorParser.parseError(JsonParser.parseString("""{"error":1}""")))
    }

    @Test
    fun answersWithoutAnErrorGiveNull() {
        // Code 0, an object with no error field, a JSON array and null input all give null rather
        // than an Error.
        assertNull(ErrorParser.parseError(JsonParser.parseString("""{"error":0}""")))
        assertNull(ErrorParser.parseError(JsonParser.parseString("""{"items":[]}""")))
        assertNull(ErrorParser.parseError(JsonParser.parseString("""[1,2]""")))
        assertNull(ErrorParser.parseError(null))
    }
}
