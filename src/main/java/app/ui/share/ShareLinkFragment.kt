/*
 * Lets the user pick how long a sharing link for the given units should last, asks the presenter
 * to create the link, then opens the system share sheet or shows an error toast before closing.
 * Preset buttons pass their view tag as the timeout. The custom option converts a picked
 * hours-and-minutes time into seconds. The unit ids are kept in the arguments bundle so the screen
 * can be rebuilt from it.
 */
package app.ui.share

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialogs.showToast
import app.list.formatNumber
import app.navigation.BaseMvpFragment
import app.ui.binding.ShareLocationBinding
import com.jalberix.wialon_local_1504.R

class ShareLinkFragment(private val unitId: LongArray)
    : BaseMvpFragment<ShareLinkView, ShareLinkPresenter>(), ShareLinkView {

    /**
     * Used when rebuilding from saved arguments; a missing array becomes an empty id list.
     */
    constructor(args: Bundle) : this(args.getLongArray("UnitId") ?: LongArray(0))

    private lateinit var binding: ShareLocationBinding

    /**
     * Stores the ids under the key the Bundle constructor reads, so a recreated instance gets the
     * same units.
     */
    init {
        args.putLongArray("UnitId", unitId)
    }

    /**
     * Shared by the four preset buttons. The pressed flag lets only the first preset tap on this
     * instance request a link. Each tag must be a numeric string, or the cast or toLong throws.
     */
    private val clickListener = object : View.OnClickListener {
        private var pressed = false

        override fun onClick(v: View) {
            if (pressed) return
            pressed = true
            requestLink((v.tag as String).toLong())
        }
    }

    override fun showShareLink(url: String) {
        // The presenter sends an empty string for every failure, so empty means show the error
        // toast. In both cases the screen is popped afterwards.
        if (url.length > 0) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, url)
            activity?.run {
                startActivity(Intent.createChooser(intent, ""))
            }
        } else {
            activity?.run {
                showToast(this, getString(R.string.error_create_link))
            }
        }
        router.popController(this)
    }

    private fun requestLink(timeout: Long) {
        presenter.createLink(timeout, unitId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = ShareLocationBinding.inflate(inflater, container, false)
        binding.hour1.setOnClickListener(clickListener)
        // The quantity argument picks the plural form, and the formatted number fills the text,
        // giving the one-hour and three-hour labels.
        binding.hour1.text = resources?.getQuantityString(R.plurals.intervalInHours, 1, 1.formatNumber())
        binding.hour3.setOnClickListener(clickListener)
        binding.hour3.text = resources?.getQuantityString(R.plurals.intervalInHours, 3, 3.formatNumber())
        binding.customPeriod.setOnClickListener { showDurationPicker() }
        binding.day.setOnClickListener(clickListener)
        binding.week.setOnClickListener(clickListener)
        // Tapping the root frame closes the screen without requesting a link.
        binding.rootFrame.setOnClickListener { router.popController(this) }
        return binding.root
    }

    override fun createPresenter(): ShareLinkPresenterImpl {
        return mainActivityHolder.shareLinkPresenter()
    }

    private fun showDurationPicker() {
        val timePickerDialog = TimePickerDialog(activity, R.style.TimePickerDialogTheme, { _, hour, minutes ->
            // hours and minutes to seconds
            val timeout = (hour * 60L + minutes) * 60L
            requestLink(timeout)
        }, 6, 0, true)
        timePickerDialog.setTitle(activity?.getString(R.string.dialog_link_duration_title))
        timePickerDialog.show()
    }

    companion object
}
