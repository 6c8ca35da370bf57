/*
 * Shows a confirm-or-cancel dialog as a Compose view inside a controller pushed on a router.
 * onCreateView builds a ComposeView that hosts AppDialog. OK first tells the target controller, if
 * it implements ConfirmListener, and then pops the dialog. Cancel and a dismiss request only pop
 * it.
 */
package app.unitdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import app.dialog.AppDialog
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import app.base.BaseFragment
import com.bluelinelabs.conductor.Controller
import theme.WialonTheme

class CloseIndicatorsBannerDialog : BaseFragment {

    /**
     * Implemented by the target controller. onConfirm runs before the dialog is popped.
     */
    interface ConfirmListener {
        fun onConfirm()
    }

    /**
     * Resolved on each use, so a view made after a rotation gets the current activity. Throws
     * IllegalStateException if the host activity is not a MainActivity.
     */
    private val activity: MainActivity
        get() = requireMainActivity(this)

    /**
     * The caller becomes the target controller, which onOkClicked reads later.
     */
    constructor(listener: Controller) : super() {
        setTargetController(listener)
    }

    /**
     * Sets no target controller, so OK only closes the dialog unless a target is set some other
     * way.
     */
    constructor(args: Bundle) : super(args)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        return ComposeView(getMainActivity()).apply {
            // The composition is disposed when the view tree's lifecycle owner is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                BannerContent(
                    this@CloseIndicatorsBannerDialog
                )
            }
        }
    }

    companion object {

        private fun requireMainActivity(
            dialog: CloseIndicatorsBannerDialog
        ): MainActivity {
            // A null activity or an activity of another type fails the safe cast and throws.
            return (dialog.getActivity() as? MainActivity)
                ?: throw IllegalStateException("Controller is not attached to activity")
        }

        @Composable
        private fun BannerContent(
            dialog: CloseIndicatorsBannerDialog
        ) {
            WialonTheme(false) {
                DialogContent(dialog)
            }
        }

        @Composable
        private fun DialogContent(
            dialog: CloseIndicatorsBannerDialog
        ) {
            // A dismiss request and Cancel both just pop the dialog and notify no listener.
            AppDialog(
                title = stringResource(R.string.close_message),
                message = stringResource(R.string.are_you_sure_you_want_to_close),
                positiveButtonText = stringResource(R.string.ok),
                negativeButtonText = stringResource(R.string.cancel),
                onDismissRequest = { dismissDialog(dialog) },
                onPositiveButtonClick = { onOkClicked(dialog) },
                onNegativeButtonClick = { onCancelClicked(dialog) }
            )
        }

        private fun dismissDialog(
            dialog: CloseIndicatorsBannerDialog
        ) {
            dialog.getRouter().popController(dialog)
        }

        private fun onOkClicked(
            dialog: CloseIndicatorsBannerDialog
        ) {
            val targetController = dialog.getTargetController()

            // A missing target, or one that does not implement ConfirmListener, is skipped without
            // error, and the dialog still closes.
            val target = targetController as? ConfirmListener
            target?.onConfirm()

            dialog.getRouter().popController(dialog)
        }

        private fun onCancelClicked(
            dialog: CloseIndicatorsBannerDialog
        ) {
            dialog.getRouter().popController(dialog)
        }
    }

    private fun getMainActivity(): MainActivity {
        return activity
    }
}
