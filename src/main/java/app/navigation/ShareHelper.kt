/*
 * Builds and launches intents to share coordinates as text, open a feedback page in the device
 * language, and share a PDF through a chooser that also lists apps able to view it. The PDF
 * intents start from pdfIntent, which yields a new Intent with the PDF type and a read grant, and
 * then receive either ACTION_SEND or ACTION_VIEW. Every launch goes through the context passed in.
 */
package app.navigation

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import com.jalberix.wialon_local_1504.R
import java.io.File
import java.util.Locale

class ShareHelper(private val context: Context) {

    /**
     * The template's format slot gets the device language only for es and ru; any other language
     * gets en, e.g. de becomes en.
     */
    private val feedbackUrl: String
        get() {
            val urlTemplate = context.getString(R.string.feedback_url)
            val lang = Locale.getDefault().language
            return if (lang == "es" || lang == "ru") {
                String.format(urlTemplate, lang)
            } else {
                String.format(urlTemplate, "en")
            }
        }

    /**
     * A new Intent on each read, so the send and view intents built from it never share state.
     */
    private val pdfIntent: Intent
        get() {
            val intent = Intent()
            intent.type = "application/pdf"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return intent
        }

    private fun createSendIntent(uriFile: Uri): Intent {
        val shareFilesIntent = pdfIntent
        shareFilesIntent.action = Intent.ACTION_SEND
        shareFilesIntent.putExtra(Intent.EXTRA_STREAM, uriFile)
        return shareFilesIntent
    }

    private fun createViewIntent(uriFile: Uri): Intent {
        val intent = pdfIntent
        intent.action = Intent.ACTION_VIEW
        intent.data = uriFile
        return intent
    }

    fun shareLocation(coordinates: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, coordinates)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.popup_share_location)))
    }

    /**
     * Failures such as no app able to open the URL are caught and printed, so nothing is shown to
     * the user.
     */
    fun openFeedback() {
        try {
            val reviewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(feedbackUrl))
            context.startActivity(reviewIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The content URI uses the package name as the FileProvider authority; getUriForFile throws
     * for a file outside the provider's configured paths.
     */
    fun sharePdfFile(filePath: String) {
        val pdfFile = File(filePath)
        val uriFile = FileProvider.getUriForFile(context, context.packageName, pdfFile)

        val shareFilesIntent = createSendIntent(uriFile)
        val viewIntent = createViewIntent(uriFile)

        val emptyTitle = ""
        val chooserIntent = Intent.createChooser(shareFilesIntent, emptyTitle)

        val pm = context.packageManager
        // With no package manager, nothing is launched.
        if (pm != null) {
            // Each app able to view a PDF gets an explicit, labeled view intent, added as initial
            // intents so the chooser offers those viewers next to the share targets.
            val resInfo = pm.queryIntentActivities(viewIntent, 0)
            val intentArray = ArrayList<Intent>()
            for (resolveInfo in resInfo) {
                val packageName = resolveInfo.activityInfo.packageName
                // A new intent on each pass, because the component is set per app and a shared one
                // would point every entry to the last app.
                val intent = createViewIntent(uriFile)
                intent.component = ComponentName(packageName, resolveInfo.activityInfo.name)
                val labeledIntent = LabeledIntent(intent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon)
                intentArray.add(labeledIntent)
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray.toTypedArray())
            //check if app open file not installed
            if (chooserIntent.resolveActivity(pm) != null) {
                context.startActivity(chooserIntent)
            }
        }
    }
}
