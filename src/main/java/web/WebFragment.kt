/*
 * Shows a web page in a WebView under a toolbar. The toolbar title comes from
 * NavMenuItem.firstTitle, and NavMenuItem.secondTitle is loaded as the URL once the view exists.
 * After each page finishes loading, the client shows a back icon only when the WebView has
 * history. Tapping that icon steps back one page.
 */
package web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import app.model.NavMenuItem
import app.ui.binding.CustomBinding
import com.jalberix.wialon_local_1504.R
import app.base.BaseFragment
import ui.AlertConfig

class WebFragment : BaseFragment() {
    /**
     * This is set in onCreateView, so it must not be used before that call.
     */
    private lateinit var binding: CustomBinding

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup,
                              savedInstanceState: Bundle?): View {
        binding = CustomBinding.inflate(inflater, container, false)

        binding.toolbar.title = NavMenuItem.firstTitle

        binding.customWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // History is checked after every load, so the icon follows back and forward steps.
                // A null view counts as having no history.
                if (view?.canGoBack() == true) {
                    with(binding.toolbar) {
                        navigationIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_back)
                    }
                } else {
                    binding.toolbar.navigationIcon = null
                }
            }
        }
        // Whether JavaScript runs depends on the AlertConfig flag at the moment the view is
        // created.
        binding.customWebView.settings.javaScriptEnabled = AlertConfig.isJavaScriptEnabled
        binding.customWebView.settings.setSupportZoom(true)
        binding.customWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY)
        binding.customWebView.isScrollbarFadingEnabled = false


        // The toolbar starts without an icon because nothing has loaded yet. onPageFinished sets
        // it later.
        binding.toolbar.navigationIcon = null
        binding.toolbar.setNavigationOnClickListener(
            this::onNavigationClicked
        )

        return binding.root
    }

    override fun onViewCreated(view: View) {
        binding.customWebView.loadUrl(NavMenuItem.secondTitle)
    }

    private fun onNavigationClicked(view: View) {
        // With no history the tap does nothing, though the icon is hidden in that case.
        if (binding.customWebView.canGoBack()) {
            binding.customWebView.goBack()
        }
    }
}
