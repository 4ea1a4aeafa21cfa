/*
 * Shows a license page in a WebView, with an agree button whose click calls acceptEula on the
 * presenter when one is set. onCreateView inflates the layout and fails at once if any required
 * child is absent. It then builds the binding, sets up the WebView, and lets optional extras hide
 * the agree row or replace the URL. The client it installs shows or hides the agree row after each
 * page finishes, and sends followed links with a URL to an outside browser.
 */
package app.eula

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import app.base.BaseMvpFragment
import app.collections.ViewFinder
import app.databinding.EulaDialogBinding
import app.listeners.BrowserLauncher
import com.cyteria.ixlanor.ai.plumbing.R

class EulaDialogFragment : BaseMvpFragment<EulaAcceptListener>(), View.OnClickListener {

    /**
     * Set in onCreateView before this fragment becomes the button's click listener, so onClick
     * never sees it unset.
     */
    lateinit var _binding: EulaDialogBinding

    override fun onClick(view: View?) {
        view?.id?.let {
            when (it) {
                _binding.btnEulaAgree.id -> presenter?.acceptEula()
                else -> {}
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.eula_dialog, container, false)
        // Every child view of the layout is required
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + v.resources.getResourceName(id))
        // A view of the wrong type fails the cast with ClassCastException, while an absent one
        // throws the NullPointerException built by missingView.
        val button = ViewFinder.findChildViewById(R.id.btnEulaAgree, v) as Button?
            ?: throw missingView(R.id.btnEulaAgree)
        val agreeContainer = ViewFinder.findChildViewById(R.id.contEulaAgree, v) as LinearLayout?
            ?: throw missingView(R.id.contEulaAgree)
        val webView = ViewFinder.findChildViewById(R.id.eulaWebView, v) as WebView?
            ?: throw missingView(R.id.eulaWebView)
        val logo = ViewFinder.findChildViewById(R.id.toolbarLogo, v) as ImageView?
            ?: throw missingView(R.id.toolbarLogo)
        // The inflated root must itself be a LinearLayout, or this cast throws.
        _binding = EulaDialogBinding(v as LinearLayout, button, agreeContainer, webView, logo)
        val root: View = _binding.root

        _binding.btnEulaAgree.setOnClickListener(this)
        val eulaWebView = _binding.eulaWebView as WebView
        eulaWebView.settings.apply {
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            javaScriptEnabled = true
        }
        // A color of zero is fully transparent, so the layout behind the page shows through.
        eulaWebView.setBackgroundColor(0)
        var hideEulaAgreement = false
        var eulaUrl = getString(R.string.eula_url)
        // A missing key keeps the default, and an EULA_URL key mapped to null also keeps the
        // bundled URL.
        extras?.let {
            if (it.containsKey("HIDE_AGREEMENT_OPTION")) {
                hideEulaAgreement = it.getBoolean("HIDE_AGREEMENT_OPTION")
            }
            if (it.containsKey("EULA_URL")) {
                it.getString("EULA_URL")?.let { loadedEulaUrl ->
                    eulaUrl = loadedEulaUrl
                }
            }
        }
        (_binding.eulaWebView as WebView).webViewClient = object : WebViewClient() {
            // Reads hideEulaAgreement as it stands after the extras are applied, and runs on every
            // finished page, not only the first.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                (_binding.contEulaAgree as LinearLayout).visibility =
                    if (hideEulaAgreement) View.GONE else View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (url != null) {
                    // Returning true stops the WebView from loading the link itself.
                    BrowserLauncher.openUrl(requireActivity(), url)
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url as String?)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url
                return if (url != null) {
                    BrowserLauncher.openUri(requireActivity(), url)
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }
        }
        (_binding.eulaWebView as WebView).loadUrl(eulaUrl)
        return root
    }
}
