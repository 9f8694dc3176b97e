/*
 * Shows a payment page in a WebView and hands the caller a result saying whether the page ended in
 * success. onCreate picks the start URL and installs a WebViewClient whose two callbacks share the
 * flags closeLoading, closePage and success. shouldOverrideUrlLoading sets those flags from each
 * same-host URL, and onPageFinished reads them to reveal the page, drive the card page's scripts
 * and finish after a delay.
 */
package net.midemex.ui.meowalletWebview

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import net.midemex.R
import net.midemex.databinding.ActivityIframeCardBinding
import net.midemex.util.Constants

class MeowalletWebview : AppCompatActivity() {
    lateinit var binding: ActivityIframeCardBinding
    var closeLoading = false
    var closePage = false
    var success: Boolean = false

    val TAG: String = "TAG_WEBVIEW"
    var handler: Handler = Handler()

    companion object {
        val EXTRA_URL = "url"
        val EXTRA_ADD_CARD = "addcard"
        val EXTRA_NR_WALLET = "nrWallet"
        val EXTRA_ST_SUCESSO = "stSucesso"
        val EXTRA_RESULT_NUMBER = "number"
        val EXTRA_RESULT_NAME = "name"
        val EXTRA_RESULT_VCODE = "vcode"
        val EXTRA_RESULT_VALDATE = "valdate"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityIframeCardBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)


        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // The intent must carry extras, or the !! throws; a missing URL or wallet number becomes
        // an empty string.
        var url = intent.extras!!.getString(EXTRA_URL) ?: ""
        val nrWallet = intent.extras!!.getString(EXTRA_NR_WALLET) ?: ""

        // In add-card mode the passed URL is ignored and the fixed card page loads under the
        // credit-card title.
        if (intent.extras!!.getBoolean(EXTRA_ADD_CARD, false)) {
            supportActionBar?.title = getString(R.string.credit_card)
            url = "https://portal.example/MeoWalletCardSecurePage/"
        }
        // Only the page's own site is shown here, with the bridge; links to other sites open outside.
        val pageHost = Uri.parse(url).host

        // Clearing history and cache and turning the cache off makes each opening fetch the page
        // again.
        binding.webview.clearHistory()
        binding.webview.clearCache(true)
        binding.webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        binding.webview.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                run {
                    // Links to another host go to an external viewer; if no app takes them,
                    // runCatching drops the error and nothing loads here.
                    if (Uri.parse(url).host != pageHost) {
                        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                        return true
                    }
                    // A URL containing /Mensagem ends the flow, and success is true only if it
                    // also contains status=1.
                    if (url.contains("/Mensagem")) {
                        success = url.contains("status=1")
                        closePage = true
                    } else {
                        closeLoading = true
                    }

                    if (url.lowercase(Locale.ROOT).contains("cardsecure")) {
                        closeLoading = true
                    }

                    // The flags above are set before this load, so onPageFinished sees them for
                    // this URL.
                    binding.webview.loadUrl(url)
                    return true
                }
            }

            override fun onPageFinished(view: WebView?, url: String) {
                super.onPageFinished(view, url)

                if (url.lowercase(Locale.ROOT).contains("cardsecure")) {
                    closeLoading = true
                    // An opaque colour such as 0xFF112233 gives ff112233; dropping two characters
                    // removes the alpha and leaves 112233.
                    val colorPrimaryHex = Integer.toHexString(getColor(R.color.colorPrimary)).drop(2)
                    val textColorPrimaryHex = Integer.toHexString(getColor(R.color.textPrimaryColor)).drop(2)

                    // These calls run only on the card page, and prepareFields waits 1500 ms
                    // inside the page.
                    view?.evaluateJavascript("javascript:init('$nrWallet', false)") { }
                    view?.evaluateJavascript("javascript:setButtonColor('#$colorPrimaryHex', '#$textColorPrimaryHex')") { }
                    view?.evaluateJavascript("javascript:setTimeout(()=>{prepareFields()}, 1500)") { }
                }

                if (closeLoading) {
                    binding.progressBar.visibility = View.GONE
                    binding.webview.visibility = View.VISIBLE
                }

                if (closePage) {
                    // The activity finishes 2500 ms after the page loads, with the success flag
                    // put into the data intent.
                    handler.postDelayed({
                        val data = Intent()
                        setResult(Constants.RESULT_WEBVIEW_MEOWALLET_CODE, data)
                        data.putExtra(EXTRA_ST_SUCESSO, success)
                        finish()
                    }, 2500)
                }
            }
        }
        // JavaScript and the Android bridge are set up before the first load, so the page has them
        // from the start.
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.addJavascriptInterface(WebAppInterface(this), "Android")
        binding.webview.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes without calling setResult, so no success flag is returned.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
