/*
 * Extension helpers that turn a raw sensor reading string into display text. They format numbers
 * to two decimals, detect digital sensors by type name, and pick interval labels by exact text or
 * by numeric lower bound. Metrics with two parts become alternative labels. Input that does not
 * parse falls back to the raw string or to empty text.
 */
@file:JvmName("SensorKt")

package com.jalberix.wialon.domain.entities

/**
 * For example, "3.14159" becomes "3.14", and non-numeric input is returned unchanged.
 */
fun Sensor.formatedValue(value: String): String {
    return try {
        String.format("%.2f", value.toDouble())
    } catch (e: Exception) {
        value
    }
}


/**
 * A null or unlisted type is not digital.
 */
val Sensor.isDigital: Boolean
    get() = listOf(
        "digital",
        "engine operation",
        "private mode",
        "real-time motion sensor",
        "cargo load",
        "engine efficiency",
        "alarm trigger"
    ).contains(type)

fun Sensor.textForInterval(value: String): String {
    if (areTextParams) {
        val description = intervalDescriptions.firstOrNull { it.value == value } ?: return ""
        return description.text ?: ""
    } else {
        val number = try {
            value.toDouble()
        } catch (e: Exception) {
            return ""
        }
        // The first interval in reverse order whose lower bound is reached wins
        intervalDescriptions.reversed().forEach { description ->
            val limit = if (description.value == "-Infinity") {
                Double.NEGATIVE_INFINITY
            } else {
                try {
                    description.value.toDouble()
                } catch (exception: Exception) {
                    // Bounds that do not parse are skipped.
                    null
                }
            }
            limit?.let {
                if (number >= it) {
                    return description.text ?: ""
                }
            }
        }
        return ""
    }
}

fun Sensor.valueForDigital(value: String): String {
    val metricsVal = metrics ?: ""
    val metricsArray = metricsVal.split("/")
    val valueInt = try {
        value.toDouble()
    } catch (exception: Exception) {
        null
    }
    // With metrics "On/Off", 0 gives "Off" and any other number gives "On". Otherwise the value
    // and metrics are joined by a space.
    return if (metricsArray.size == 2 && valueInt != null) "${metricsArray[if (valueInt == 0.0) 1 else 0]}" else "$value $metricsVal"
}
