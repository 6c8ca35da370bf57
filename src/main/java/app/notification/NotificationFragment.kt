/*
 * Shows one notification's details: unit, notification name, message text, time and icon. It can
 * be rebuilt from a Bundle using the same keys it writes. The message and the header area both
 * copy the text to the clipboard on long press. The message copies only when the long press ends,
 * which a touch listener works out from a flag shared with a long-click listener.
 */
package app.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.jalberix.wialon.presentation.MainActivity
import app.ui.binding.NotificationDetailsBinding
import app.list.enablePhoneLinks
import app.navigation.ViewStateFragment

class NotificationFragment : ViewStateFragment<NotificationView, NotificationPresenter, NotificationState> {
    private lateinit var binding: NotificationDetailsBinding
    /**
     * Held as plain fields so the view can be filled without reading the bundle back.
     */
    private val text: String?
    private val notificationName: String?
    private val unitName: String?
    private val formattedTime: String?
    private var iconUrl: String?

    constructor(unitName: String?, notificationName: String?, text: String?, formattedTime: String?, iconUrl: String?) : super() {
        // Each value is also written into args under a fixed key, so the second constructor can
        // rebuild the fragment.
        this.unitName = unitName
        this.notificationName = notificationName
        this.text = text
        this.formattedTime = formattedTime
        this.iconUrl = iconUrl
        args.putString("unitName", this.unitName)
        args.putString("notificationName", this.notificationName)
        args.putString("text", this.text)
        args.putString("formattedTime", this.formattedTime)
        args.putString("iconUrl", this.iconUrl)
    }

    /**
     * Reads the same five keys; a missing key becomes null and shows as empty text.
     */
    constructor(args: Bundle) : this(
        args.getString("unitName"),
        args.getString("notificationName"),
        args.getString("text"),
        args.getString("formattedTime"),
        args.getString("iconUrl")
    )

    override fun createPresenter(): NotificationPresenter {
        return mainActivityHolder.notificationDetailsPresenter()
    }

    override fun createViewState(): NotificationState {
        return NotificationState()
    }

    override fun onNewViewStateInstance() {}
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = NotificationDetailsBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { view -> onNavigationClick(this, view) }
        binding.messageTextView.text = text
        binding.timeTextView.text = formattedTime
        binding.notificationTypeTextView.text = notificationName
        binding.titleTextView.text = unitName
        binding.notificationImageView.iconUrl = iconUrl
        binding.messageTextView.enablePhoneLinks()
        binding.toolbar.title = notificationName
        binding.constraint.setOnLongClickListener{ view -> onTitleLongClick(this, view) }

        // Shared by the two listeners below. The long-click listener sets it, and the touch
        // listener acts on it and clears it.
        var longPressed = false
        binding.messageTextView.setOnLongClickListener {
            longPressed = true
            // Returning false leaves the long click unconsumed, so the touch listener decides on
            // ACTION_UP.
            false
        }
        // Copies the message when a long press on it ends.
        binding.messageTextView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Consumes that ACTION_UP so the view's own up handling does not also run; a null
                // message is copied as an empty string.
                if (event.action == MotionEvent.ACTION_UP && longPressed) {
                    copyToClipboard(text ?: "", notificationName ?: "")
                    longPressed = false
                    return true
                }
                // A new gesture starts clean, so a stale flag cannot trigger a copy on a plain
                // tap.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    longPressed = false
                }
                return v.onTouchEvent(event)
            }
        })
        // Pads the bottom by the activity's stored inset so content is not covered.
        binding.root.setPadding(0, 0, 0, MainActivity.bottomInset)
        return binding.root
    }

    companion object {
        private fun onNavigationClick(fragment: NotificationFragment, view: View) {
            val activity = fragment.activity
            // Does nothing when the fragment is no longer attached to an activity.
            if (activity != null) {
                activity.onBackPressed()
            }
        }

        private fun onTitleLongClick(fragment: NotificationFragment, view: View): Boolean {
            fragment.copyToClipboard(fragment.text ?: "", fragment.notificationName ?: "")
            // Returns true to consume the long click on the header.
            return true
        }
    }
}
