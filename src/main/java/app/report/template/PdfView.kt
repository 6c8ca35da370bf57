/*
 * View contract through which a file path, possibly null, is sent to the PDF screen to load.
 */
package app.report.template

import app.mvp.View2

interface PdfView : View2 {
    fun loadFile(filePath: String?)
}
