package app.navigation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R

abstract class ViewStateFragment<V : os.d_2, P : os.c_2<V>, VS : qs.b_2<V>> :
    BaseMvpFragment<V, P>, lq.c_2<V, P, VS> {

    /**
     * Held only in memory and null until W2 stores one.
     */
    private var viewState: VS? = null
    private var isLoadingFlag: Boolean = false

    constructor() : super()

    constructor(args: Bundle) : super(args)

    override fun B2(): VS? {
        return viewState
    }

    override fun X2(loading: Boolean) {}

    override fun s3(loading: Boolean) {
        isLoadingFlag = loading
    }

    override fun W2(viewState: VS) {
        this.viewState = viewState
    }

    override fun I5(): ia.d_2.d_3 {
        return lq.d_2(this)
    }

    fun copyToClipboard(text: String, label: String) {
        // A missing clipboard copies nothing, yet the success message still shows; a missing
        // activity makes the cast throw.
        val clipboard = q4()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(label, text)
        clipboard?.setPrimaryClip(clip)
        (q4() as MainActivity).showSuccessMessage("${q4()?.getString(R.string.copied)}")
    }
}
