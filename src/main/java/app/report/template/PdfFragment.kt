/*
 * Shows a PDF report stored at a local path, with a toolbar, a share button and handling for links
 * inside the document. The path comes from the constructor or the args bundle. It is handed to the
 * view state when the view attaches. The PDF is loaded again after view state restore, on activity
 * resume, and whenever the presenter calls loadFile with a new path. Screen rotation is freed
 * while the report is open and locked on back.
 */
package app.report.template

import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.show
import app.navigation.ViewStateFragment
import app.ui.binding.ReportViewerBinding
import java.io.File
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle

class PdfFragment : ViewStateFragment<PdfView, PdfPresenter, FileUriState>, PdfView {

    private lateinit var binding: ReportViewerBinding
    private var filePath: String? = null

    constructor(filePath: String) {
        this.filePath = filePath
        // Stored under "filePath" so the Bundle constructor can read it back.
        args.putString("filePath", filePath)
    }

    constructor(args: Bundle) : super(args) {
        filePath = args.getString("filePath")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = ReportViewerBinding.inflate(inflater, container, false)
        binding.toolbar.title = File(filePath).name
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // The action is logged even when no path is set; sharing only happens when a path exists.
        binding.shareImageButton.setOnClickListener {
            presenter.onAction("path_report_share")
            filePath?.let { presenter.shareFile(it) }
        }
        // System bar insets become top and bottom margins on the root, and returning CONSUMED
        // keeps child views from receiving them again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            }
            WindowInsetsCompat.CONSUMED
        }
        return binding.root
    }

    /**
     * The presenter is taken from mainActivityHolder rather than built here.
     */
    override fun createPresenter(): ReportDownloadPresenter = mainActivityHolder.reportDownloadPresenter()

    override fun onViewAttached(view: View) {
        super.onViewAttached(view)
        // Rotation follows the sensor only while the report is open; handleBack locks it again.
        filePath?.let { viewState?.setFileUri(it) }
        activity?.requestedOrientation = SCREEN_ORIENTATION_SENSOR
    }

    override fun handleBack(): Boolean {
        activity?.requestedOrientation = SCREEN_ORIENTATION_NOSENSOR
        return super.handleBack()
    }

    /**
     * Nothing happens when the file is missing. A failure while loading is only printed, and the
     * viewer stays shown.
     */
    private fun loadPdf(view: View) {
        val file = File(filePath)
        if (file.exists()) {
            try {
                binding.pdfView.show()
                binding.pdfView.fromFile(file)
                    .spacing(10)
                    .scrollHandle(DefaultScrollHandle(view.context))
                    .linkHandler {
                        // Links with a null or empty URI are ignored.
                        val url = it.link.uri
                        if (url != null && url.isNotEmpty()) {
                            openLink(url)
                        }
                    }
                    .load()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Links with "lat,lng" coordinates go to Google Maps when it is installed
    private fun openLink(url: String) {
        if (isMapsInstalled()) {
            val query = Uri.parse(url).getQueryParameter("q")
            val coords = query?.split(",")
            // Only a "q" value with exactly two numeric parts opens Maps. For example,
            // q=55.75,37.61 gives geo:55.75,37.61?q=55.75,37.61(55.75, 37.61). Any other link does
            // nothing while Maps is installed.
            if (coords?.size == 2) {
                val lat = coords[0].toDoubleOrNull()
                val lng = coords[1].toDoubleOrNull()
                if (lat != null && lng != null) {
                    val uri = "geo:$lat,$lng?q=$lat,$lng($lat, $lng)"
                    val locatedMarkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    locatedMarkIntent.setPackage("com.google.android.apps.maps")
                    startActivity(locatedMarkIntent)
                }
            }
        } else {
            // Without Maps, the full link is offered to any app that can view it.
            val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(myIntent)
        }
    }

    private fun isMapsInstalled(): Boolean {
        val packageManager = activity?.packageManager ?: return false
        // Maps counts as installed when the package manager can give a launch intent for it.
        val intent = packageManager.getLaunchIntentForPackage("com.google.android.apps.maps")
        return intent != null
    }

    override fun createViewState(): FileUriState = FileUriState()

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        loadPdf(view)
    }

    override fun onActivityResumed(activity: android.app.Activity) {
        view?.let {
            loadPdf(it)
        }
    }

    /**
     * Replaces the current path and reloads at once if a view exists; otherwise the new path waits
     * for the next load.
     */
    override fun loadFile(filePath: String?) {
        this.filePath = filePath
        view?.let {
            loadPdf(it)
        }
    }
}
