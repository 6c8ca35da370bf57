/*
 * Server timestamp in seconds with its zone; millis is computed once at construction.
 */
package app.util3

import java.util.SimpleTimeZone

class ServerTime2(
    val seconds: Long,
    val timeZone: SimpleTimeZone,
) {

    val millis = seconds * 1000
}
