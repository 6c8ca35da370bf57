/*
 * Keeps one generated report file at a time in a reports folder under the app's internal files
 * directory. saveReport empties the folder, writes the bytes under a cleaned-up name and remembers
 * that name. getLastResultPath builds the path from the remembered name, and clear deletes the
 * files and forgets the name.
 */
package app.reports.storage

import android.content.Context
import app.reports2.ReportsLocalSource
import java.io.File
import java.io.FileOutputStream

class ReportFileStorage(
    private val context: Context
) : ReportsLocalSource {

    private val defaultFileName = "reportResult.pdf"
    private val directoryPath = "/reports/"
    private var currentFileName = defaultFileName
    /**
     * Matches *, <, >, /, :, | and double quote. Each one is replaced by a space, so "a/b:c.pdf"
     * becomes "a b c.pdf".
     */
    private val invalidCharsPattern = "[\\*<>/:|\"]"


    override fun saveReport(reportData: ByteArray, fileName: String): String {
        val dir = File(context.filesDir, directoryPath)
        // A folder that already exists is cleared first, so files from an earlier save are deleted
        // before the new one is written.
        if (!dir.exists()) {
            dir.mkdir()
        } else {
            clear()
        }
        currentFileName = fileName.replace(invalidCharsPattern.toRegex(), " ")
        val report = File(dir, currentFileName)
        FileOutputStream(report).use {
            it.write(reportData)
        }
        return report.absolutePath
    }

    override fun clear() {
        val directory = File(context.filesDir, directoryPath)

        if (directory.exists()) {
            directory.listFiles()?.let { files ->
                for (file in files) {
                    // Deletes only the folder's direct entries, and the delete results are not
                    // checked.
                    file.delete()
                }
            }
        }
        currentFileName = ""
    }

    override fun getLastResultPath(): String {
        // An empty name, as left after clear, means no report is stored, and a
        // KotlinNullPointerException is thrown instead of returning a path.
        if (currentFileName.isNotEmpty()) return File(File(context.filesDir, directoryPath), currentFileName).absolutePath
        throw KotlinNullPointerException()
    }
}
