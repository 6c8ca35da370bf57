/*
 * Custom banner layout that shows a message with a close button and can make marked parts of the
 * message clickable.
 */
package app.address

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.list.inflate
import app.viewext.setClickableWords
import com.jalberix.wialon_local_1504.R

class PromoView(
    message: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    var onInteractive: (() -> Unit)? = null,
    var onClose: (() -> Unit)? = null
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var messageView: TextView
    private var closeButton: ImageView

    init {
        this.inflate(R.layout.layout_promo, true)
        // The non-null assertions throw during construction if the inflated layout lacks these
        // ids.
        messageView = findViewById<TextView>(R.id.message)!!
        messageView.text = message
        // This is checked only once here, so assigning onInteractive after construction does not
        // make the words clickable. onClose is read at click time, so it can be set later.
        if (onInteractive != null) {
            messageView.setClickableWords("_", ContextCompat.getColor(getContext(), R.color.white)) {
                onInteractive?.invoke()
            }
        }
        closeButton = findViewById<ImageView>(R.id.close)!!
        closeButton.setOnClickListener {
            onClose?.invoke()
        }
    }
}
