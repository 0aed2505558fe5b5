/*
 * Shows a full-screen WebView inside a fragment and loads a URL passed through the fragment's
 * arguments. newInstance packs the URL into the argument bundle, and onCreate reads it back.
 * onCreateView inflates the layout and applies the WebView settings. onViewCreated then either
 * restores saved WebView state or loads the URL, and afterwards installs the chrome client. Back
 * presses first step through WebView history and pop the fragment back stack only when no history
 * is left; on destroy the fragment stores false under "is_show_WebView" and asks the host
 * MainPageActivity to hide the web view.
 */
package net.cybelio.android.panel

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import net.cybelio.android.panel.databinding.ViewPagerWebviewLayoutBinding

class ViewPagerWebViewFragment : Fragment() {

    private lateinit var webUrl: String
    private lateinit var binding: ViewPagerWebviewLayoutBinding

    /**
     * Created enabled, so while it is registered it consumes every back press instead of letting
     * the activity handle it.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            binding.fullScreenWebview.apply {
                if (canGoBack()) {
                    goBack()
                } else {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as lifecycle owner means the callback is only active
        // while the fragment is started, which is after onCreateView has set binding.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A bundle without the key yields an empty string rather than null.
            webUrl = it.getString(WEBVIEW_URL, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ViewPagerWebviewLayoutBinding.inflate(layoutInflater ,container, false)
        // Applied before onViewCreated loads or restores a page, so the first load already runs
        // with JavaScript and DOM storage enabled.
        setCybelioWebViewSetting()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null bundle means the fragment is being recreated; restoring instead of reloading
        // keeps the current page and its back history.
        if (savedInstanceState != null) {
            // 當Activity被系統回收後,用WebView.restoreState()還原狀態
            binding.fullScreenWebview.restoreState(savedInstanceState)
        } else {
            binding.fullScreenWebview.loadUrl(webUrl)
        }
        binding.fullScreenWebview.webChromeClient = client
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the WebView's history into the same bundle that onViewCreated receives on
        // recreation.
        super.onSaveInstanceState(outState)
        // 保存webview狀態
        binding.fullScreenWebview.saveState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cast requires the host activity to be a MainPageActivity; any other host throws
        // ClassCastException.
        Helper.putPrefBoolean(requireActivity(), "is_show_WebView", false)
        (requireActivity() as MainPageActivity).hideWebView()
    }

    private val client = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, progress: Int) {
        }

        // Returning true tells WebView that this client takes over the file-chooser request.
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            return true
        }
    }

    private fun setCybelioWebViewSetting() {
        binding.fullScreenWebview.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // Together with loadWithOverviewMode, pages are laid out on a wide viewport and then
            // zoomed out to fit the screen width.
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            // Lets a secure page load some insecure subresources instead of blocking all of them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    companion object {
        /**
         * The URL goes under WEBVIEW_URL, which onCreate reads; the upload flag is stored under
         * "is_upload".
         */
        @JvmStatic
        fun newInstance(webUrl: String, isWebViewNeedUpload: Boolean) =
            ViewPagerWebViewFragment().apply {
                arguments = Bundle().apply {
                    putString(WEBVIEW_URL, webUrl)
                    putBoolean("is_upload", isWebViewNeedUpload)
                }
            }
    }
}
