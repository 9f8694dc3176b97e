/*
 * Gives the login tests shared screen steps on top of AppTest: typing into an EditText by id,
 * setting a phone with its country code, pressing a view, and taking the next intent a screen
 * started. opened and toast poll through waitFor, because a screen's answer can arrive after the
 * click returns. code reads the last codes row the backend holds for a user.
 */
package net.midemex.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hbb20.CountryCodePicker
import net.midemex.AppTest
import net.midemex.R
import net.midemex.ui.loginWithPhone.LoginWithPhoneActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Starting screens once the parameters are in, typing, and reading what a screen opened. */
abstract class LoginTestBase : AppTest() {
    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun phone(a: Activity, ddi: Int, number: String) {
        // The country code goes on the picker and the number field gets only the local number;
        // phoneLogin always passes 55.
        a.findViewById<CountryCodePicker>(R.id.dddCCP).setCountryForPhoneCode(ddi)
        type(a, R.id.edtPhone, number)
    }

    /** Phone, Continue, then the password once its field shows, Continue. */
    fun phoneLogin(a: LoginWithPhoneActivity, number: String, password: String) {
        phone(a, 55, number)
        click(a, R.id.btnContinue)
        // The password field is hidden until the first Continue has been handled, so typing waits
        // for it to show.
        waitFor { a.binding.edtPassword.visibility == View.VISIBLE }
        type(a, R.id.edtPassword, password)
        click(a, R.id.btnContinue)
    }

    fun click(a: Activity, id: Int) = a.findViewById<TextView>(id).performClick()

    fun opened(a: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns and gives null when none is waiting,
        // so the loop keeps polling until one appears and stores it in next.
        waitFor { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    fun toast(text: Int) = waitFor { ShadowToast.getTextOfLatestToast() == app.getString(text) }

    /**
     * last picks the newest matching row and throws if the user has none.
     */
    fun code(user: String) = backend.rows("codes").last { it["user"].asString == user }["code"].asString
}
