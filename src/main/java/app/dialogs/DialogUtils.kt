/*
 * Builds Android alert dialogs through AlertDialogBuilder and wires each button to a
 * caller-supplied callback. The two linkified dialogs and the yes/no dialog are shown at once,
 * while the other methods return a created dialog that the caller must show. The linkified dialogs
 * turn addresses in the message into link spans and only make them clickable after the dialog is
 * shown. The feedback dialog inflates its own layout and uses a text listener to enable Submit
 * only while the input is not blank. The rate dialog reuses the three-button builder with fixed
 * labels.
 */
package app.dialogs

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.list.toggleKeyboard
import app.main.RootController
import app.widget.AlertDialogBuilder
import com.jalberix.wialon_local_1504.R

/**
 * Helpers for creating and showing dialogs.
 */
object DialogUtils {

    /** Shows a dialog with linkified content, an OK button and a "show all" button. */
    @JvmStatic
    fun showLinkifiedDialogWithActions(
        context: Context,
        message: String,
        title: String?,
        onOk: () -> Unit,
        onShowAll: () -> Unit
    ) {
        // Linkify needs a Spannable to attach link spans, so the plain message is wrapped first;
        // ALL detects web and email addresses and phone numbers.
        val spannableString = SpannableString(message)
        Linkify.addLinks(spannableString, Linkify.ALL)

        val builder = AlertDialogBuilder(context)
        // A null or empty title leaves the dialog without a title.
        if (!title.isNullOrEmpty()) builder.setTitle(title)

        // A non-cancelable dialog ignores back presses and outside taps, so it closes only through
        // a button, and each button runs its callback.
        val dialog = builder
            .setMessage(spannableString)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .setNeutralButton(context.getString(R.string.show_all)) { _, _ -> onShowAll() }
            .create()

        // The message TextView exists only once show() has built the dialog's views, so the
        // movement method is set afterwards. Without LinkMovementMethod the links are drawn but
        // taps do nothing, and ?. skips this when the view is absent.
        dialog.show()
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Shows a dialog with linkified content and a single OK button. */
    @JvmStatic
    fun showLinkifiedDialog(
        context: Context,
        message: String,
        title: String? = null,
        onOk: () -> Unit = {}
    ) {
        val spannableString = SpannableString(message)
        Linkify.addLinks(spannableString, Linkify.ALL)

        val builder = AlertDialogBuilder(context)
        if (!title.isNullOrEmpty()) builder.setTitle(title)

        val dialog = builder
            .setMessage(spannableString)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .create()

        // This follows the same show-then-find order as showLinkifiedDialogWithActions so that the
        // links respond to taps.
        dialog.show()
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Shows a yes/no dialog. */
    @JvmStatic
    fun showTwoChoiceDialog(
        context: Context,
        message: String,
        onYes: () -> Unit = {},
        onNo: () -> Unit = {}
    ) {
        // This dialog has its own style and stays cancelable, so closing it with back runs neither
        // onYes nor onNo.
        AlertDialogBuilder(context, R.style.AlertDialog)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.yes)) { _, _ -> onYes() }
            .setNegativeButton(context.getString(R.string.no)) { _, _ -> onNo() }
            .show()
    }

    /** Creates a 3-button dialog with customizable labels. */
    @JvmStatic
    fun createThreeButtonDialog(
        context: Context,
        message: String,
        title: String?,
        positiveText: String,
        neutralText: String,
        negativeText: String,
        onPositive: () -> Unit,
        onNeutral: () -> Unit,
        onNegative: () -> Unit
    ): AlertDialog {
        // The dialog is created but not shown, and it cannot be cancelled, so it closes only
        // through one of the three buttons.
        val builder = AlertDialogBuilder(context)
        if (!title.isNullOrEmpty()) builder.setTitle(title)

        return builder
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText) { _, _ -> onPositive() }
            .setNeutralButton(neutralText) { _, _ -> onNeutral() }
            .setNegativeButton(negativeText) { _, _ -> onNegative() }
            .create()
    }

    /** Creates a feedback input dialog with custom layout. */
    @JvmStatic
    fun showFeedbackDialog(
        context: Context,
        title: String,
        viewGroup: ViewGroup,
        onSubmit: (String) -> Unit,
        onCancel: () -> Unit
    ): AlertDialog {
        val builder = AlertDialogBuilder(context)
        builder.setTitle(title)
        builder.setCancelable(false)

        // The view is inflated against viewGroup so that its layout params resolve, but
        // attachToRoot is false so the dialog owns it.
        val view = LayoutInflater.from(context).inflate(R.layout.feedback_layout, viewGroup, false)
        // The cast requires R.id.input in feedback_layout to be an EditText.
        val input = view.findViewById<View>(R.id.input) as EditText
        builder.setView(view)

        // Submit hides the keyboard if it is open, passes the text untrimmed, and then dismisses
        // the dialog.
        builder.setPositiveButton(context.getString(R.string.submit)) { dialogInterface, _ ->
            if (RootController.isKeyboardVisible) toggleKeyboard(context)
            onSubmit(input.text.toString())
            dialogInterface.dismiss()
        }
        // The keyboard is hidden only when the input has focus; the dialog is cancelled before
        // onCancel runs.
        builder.setNegativeButton(context.getString(R.string.cancel)) { dialogInterface, _ ->
            if (input.hasFocus() && RootController.isKeyboardVisible) toggleKeyboard(context)
            dialogInterface.cancel()
            onCancel()
        }

        // The dialog is created before the watcher because the watcher's closure looks up its
        // positive button.
        val dialog = builder.create()

        // Submit is only enabled while the input holds non-blank text
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // This runs after each edit, so "  " disables Submit and " a" enables it.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = !s.isBlank()
            }
        })

        return dialog
    }

    /** Creates a rate dialog with like/later/needs work options. */
    @JvmStatic
    fun showRateDialog(
        context: Context,
        message: String,
        title: String,
        onRate: () -> Unit,
        onRateLater: () -> Unit,
        onNeedsWork: () -> Unit
    ): AlertDialog {
        // The labels come from resources, and the result is an unshown three-button dialog whose
        // title is skipped if it is empty.
        val positiveText = context.getString(R.string.like_it)
        val neutralText = context.getString(R.string.ask_me_later)
        val negativeText = context.getString(R.string.needs_work)

        return createThreeButtonDialog(
            context, message, title,
            positiveText, neutralText, negativeText,
            onRate, onRateLater, onNeedsWork
        )
    }

    /** Creates an update dialog with update/skip options. */
    @JvmStatic
    fun showUpdateDialog(
        context: Context,
        message: String,
        title: String,
        onUpdate: () -> Unit,
        onSkipThisVersion: () -> Unit
    ): AlertDialog {
        // The title is always set, there is no negative button, and the dialog is returned unshown
        // and non-cancelable.
        return AlertDialogBuilder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.update)) { _, _ -> onUpdate() }
            .setNeutralButton(context.getString(R.string.skip_this_version)) { _, _ -> onSkipThisVersion() }
            .create()
    }
}
