package net.midemex.ui.meowalletWebview

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface
import net.midemex.util.Constants

/** The card page's bridge ("Android"): the page hands back the card it stored at the operator. */
class WebAppInterface(private val activity: Activity) {
    @JavascriptInterface
    fun cardAdded(number: String, name: String, vcode: String, valdate: String) {
        val data = Intent()
            .putExtra(MeowalletWebview.EXTRA_RESULT_NUMBER, number)
            .putExtra(MeowalletWebview.EXTRA_RESULT_NAME, name)
            .putExtra(MeowalletWebview.EXTRA_RESULT_VCODE, vcode)
            .putExtra(MeowalletWebview.EXTRA_RESULT_VALDATE, valdate)
        activity.setResult(Constants.RESULT_WEBVIEW_MEOWALLET_CARD_ADD_CODE, data)
        activity.finish()
    }
}
