/*
 * Drives the report settings screen end to end on an app signed in to the test server. It waits
 * until the screen preselects an object that the server's fleet really has, then checks the
 * template picker, the object picker and the orientation dialog, and builds the report. The result
 * is read from the PDF file whose path PdfFragment gets in its arguments. Each block passed to
 * app.waitFor returns null until the state it waits for holds, so a step only runs once the
 * previous screen has settled.
 */
package app.report.template

import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon_local_1504.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/**
 * The reports menu builds the first template's report for its preselected object and opens
 * the PDF the stand-in server computed for it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class RunReportTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun reportsMenuBuildsTheReportAndOpensItsPdf() {
        app = StartedApp.signedIn()
        // Child index 2 is what brings up ReportSettingsFragment, and the next line waits for that
        // screen.
        app.root.notifyChildController(2, null)
        val screen = app.waitFor { app.content as? ReportSettingsFragment }
        val view = screen.view!!
        // The object name counts only once it matches a unit or group in the server's fleet, so
        // any earlier text is not taken. On a timeout the AssertionError is rethrown with the
        // template and object texts shown at that moment, which tells a wrong preselection apart
        // from a slow one.
        val unit = try {
            app.waitFor {
                view.findViewById<TextView>(R.id.itemName)!!.text.toString()
                    .takeIf { name -> app.server.fleet.units.values.any { it.name == name } || app.server.fleet.groups.values.any { it.name == name } }
            }
        } catch (e: AssertionError) {
            throw AssertionError("template '${view.findViewById<TextView>(R.id.templateName)!!.text}', object '${view.findViewById<TextView>(R.id.itemName)!!.text}'", e)
        }
        val template = view.findViewById<TextView>(R.id.templateName)!!.text.toString()
        val build = view.findViewById<TextView>(R.id.buildReportButton)!!
        // Waits until the button is enabled before any option is changed, so the preselected
        // template and object alone are known to be enough to build.
        app.waitFor { build.isEnabled.takeIf { it } }

        // The pickers of template and object are titled, and a search that matches nothing says so
        view.findViewById<View>(R.id.templateLayout)!!.performClick()
        val templates = app.waitFor { app.top as? TemplatePickerFragment<*> }.view!!
        assertEquals("Report template", templates.findViewById<Toolbar>(R.id.toolbar)!!.title?.toString())
        // The chosen template's row shows its check mark, the other rows none
        val rows = app.waitFor { templates.findViewById<RecyclerView>(R.id.recyclerView)!!.takeIf { it.childCount > 1 } }
        // Maps each visible row's template name to its check image. With duplicate names the later
        // row wins, so the check assertions below assume the names are unique.
        val checks = (0 until rows.childCount).map { rows.getChildAt(it) }
            .associate { it.findViewById<TextView>(R.id.templateTextView)!!.text.toString() to it.findViewById<ImageView>(R.id.checkImageView)!! }
        assertTrue("check mark of $template", checks[template]!!.let { it.isShown && it.drawable != null })
        assertTrue("other rows unchecked", checks.filterKeys { it != template }.values.none { it.isShown })
        // No template or object name contains this query, so each list's empty-state text must
        // show.
        templates.findViewById<SearchView>(R.id.templatesSearchView)!!.setText("zeppelin")
        app.waitFor { templates.findViewById<TextView>(R.id.noTemplatesTextView)!!.takeIf { it.isShown && it.text.toString() == "No report templates found" } }
        // Back closes the picker, and the settings view captured above is used again.
        app.activity.onBackPressed()
        view.findViewById<View>(R.id.itemLayout)!!.performClick()
        val items = app.waitFor { app.top as? ItemPickerFragment<*> }.view!!
        items.findViewById<SearchView>(R.id.searchView)!!.setText("zeppelin")
        app.waitFor { items.findViewById<TextView>(R.id.noObjectsTextView)!!.takeIf { it.isShown && it.text.toString() == "No objects in the list" } }
        app.activity.onBackPressed()
        // The page orientation: a titled choice, landscape taken
        view.findViewById<View>(R.id.orientationLayout)!!.performClick()
        val dialog = app.waitFor { app.content as? ReportOrientationDialog<*> }.view!!
        assertEquals("Page orientation", dialog.findViewById<TextView>(R.id.dialogTitle)!!.text.toString())
        // The label is checked before the click, so a radio button other than the landscape one
        // cannot pass unnoticed.
        dialog.findViewById<RadioButton>(R.id.albumRadioButton)!!.apply { assertEquals("Landscape", text.toString()) }.performClick()
        dialog.findViewById<View>(R.id.btn_ok)!!.performClick()
        // The settings row shows the new choice only after OK has applied it.
        app.waitFor { view.findViewById<TextView>(R.id.orientationValue)!!.text.toString().takeIf { it == "Landscape" } }
        app.waitFor { build.isEnabled.takeIf { it } }

        build.performClick()

        val pdf = app.waitFor { app.top as? PdfFragment }
        val file = File(pdf.args.getString("filePath")!!)
        // ISO-8859-1 maps every byte to one char, so the raw PDF, binary parts included, becomes a
        // searchable string without decoding errors.
        val text = String(file.readBytes(), Charsets.ISO_8859_1)
        // The expected text is a PDF string literal opened by '(' that holds the template and
        // object names. For a template named Trips and the unit Truck 01 Volvo FH it reads
        // '(Trips: Truck 01 Volvo FH, '.
        assertTrue("pdf of $template for $unit: $text", text.contains("($template: $unit, "))
        // MediaBox gives the page rectangle in points. A width of 842 over a height of 595 means
        // landscape, so this fails if the orientation choice was lost.
        assertTrue("landscape pages: $text", text.contains("/MediaBox [0 0 842 595]"))
    }
}
