/*
 * Runs parseUnitState over JSON arrays written inline, with a fresh Gson for each call, and checks
 * the ignition, lls and sensors fields of the result.
 */
package com.jalberix.wialon.remote

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jalberix.wialon.remote.parser.parseUnitState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** A unit's state as the server sends it: one object per detector, readings keyed by number. */
class UnitStateParserTest {

    private fun parse(json: String) = parseUnitState(Gson(), JsonParser.parseString(json).asJsonArray)

    @Test
    fun detectorsAreReadAndNoDataReadingsSkipped() {
        val state = parse(
            """[{"ignition":{"20":{"value":0},"5":{"value":1}}},
                {"lls":{"3":{"value":12.5,"raw_value":250},"4":{"value":-348201.3876}}},
                {"sensors":{"7":{"value":1,"text_value":"Door open"}}}]"""
        )
        // With readings 0 and 1 for the same detector, the expected ignition is true.
        assertEquals(true, state.ignition)
        // Detector 3 keeps its raw_value 250, not its value 12.5, keyed by its number as a Long.
        // Detector 4 must be absent.
        assertEquals(mapOf(3L to 250.0), state.lls)
        assertTrue(state.sensors!!.any { it.textValue == "Door open" })
    }

    @Test
    fun ignitionWithoutDataIsUnknown() {
        // The expected result is null, not false, when the only reading carries this value.
        assertNull(parse("""[{"ignition":{"1":{"value":-348201.3876}}}]""").ignition)
    }
}
