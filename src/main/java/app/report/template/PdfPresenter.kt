/*
 * Presenter contract for the PDF screen, adding file sharing by path to its base and update
 * events.
 */
package app.report.template

import app.navigation.UpdateEventListener
import app.mvp.BasePresenter2

interface PdfPresenter : BasePresenter2<PdfView>, UpdateEventListener {
    fun shareFile(url: String)
}
