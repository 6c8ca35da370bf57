/*
 * Declares local storage for rendered report bytes and the last saved result.
 */
package app.reports2

import java.io.IOException

interface ReportsLocalSource {
    @Throws(IOException::class)
    fun saveReport(bytes: ByteArray, fileName: String): String
    fun getLastResultPath(): String
    fun clear()
}
