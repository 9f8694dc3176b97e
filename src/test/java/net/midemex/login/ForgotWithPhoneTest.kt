/*
 * Runs the phone password-rescue flow end to end. The number is entered, the code screen confirms
 * the code the backend stored for the user, and its result is handed back to the rescue screen.
 * The rescue screen then opens the password change, and the new password logs in. codeScreen waits
 * until a codes row exists for ana, so code(ana) never reads before one is there. The second test
 * types a wrong code and expects the screen to stay open.
 */
package net.midemex.login

import android.content.Intent
import net.midemex.R
import net.midemex.ui.changePassword.ChangePasswordActivity
import net.midemex.ui.forgotWithPhone.ForgotWithPhoneActivity
import net.midemex.ui.forgotWithPhoneConfirmation.ForgotWithPhoneConfirmationActivity
import net.midemex.ui.loginWithPhone.LoginWithPhoneActivity
import net.midemex.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ForgotWithPhoneTest : LoginTestBase() {
    /**
     * Key that codes rows are matched on through their user field.
     */
    private val ana = "0b6c5a8e-1c1a-4d3e-9a10-000000001001"

    private fun codeScreen(i: Intent) = start(ForgotWithPhoneConfirmationActivity::class.java, i).also {
        waitFor { backend.rows("codes").any { it["user"].asString == ana } }
    }

    @Test
    fun wholeFlowThenLoginWithNewPassword() {
        val f = start(ForgotWithPhoneActivity::class.java)
        phone(f, 55, "11987654321")
        click(f, R.id.btnContinue)
        // The code screen is started for a result with request code 58.
        val request = shadowOf(f).nextStartedActivityForResult
        assertEquals(58, request.requestCode)
        // The same start also waits in the plain started list, so it is taken off there; otherwise
        // opened(f) below would return it instead of the password screen.
        shadowOf(f).nextStartedActivity // the same start, in the plain list
        val c = codeScreen(request.intent)
        type(c, R.id.edtCode, code(ana))
        click(c, R.id.btnConfirm)
        waitFor { c.isFinishing }
        // The two screens are separate Robolectric activities, so the code screen's result code
        // and intent are handed to the rescue screen by hand once it finishes; only after that
        // does the rescue screen start the password change.
        shadowOf(f).receiveResult(request.intent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        val p = start(ChangePasswordActivity::class.java, opened(f))
        type(p, R.id.edtPassword, "nova1234")
        type(p, R.id.edtPasswordConfirm, "nova1234")
        click(p, R.id.btnConfirm)
        val l = start(LoginWithPhoneActivity::class.java, opened(p))
        phoneLogin(l, "11987654321", "nova1234")
        assertEquals(MainActivity::class.java.name, opened(l).component!!.className)
    }

    @Test
    fun wrongCodeIsRefused() {
        val c = codeScreen(Intent(app, ForgotWithPhoneConfirmationActivity::class.java).putExtra("ddi", 55).putExtra("phone", "11987654321"))
        type(c, R.id.edtCode, "000000x")
        click(c, R.id.btnConfirm)
        // The refusal is awaited as a toast, since the answer can come after the click returns;
        // the screen must then still be open.
        waitFor { ShadowToast.getTextOfLatestToast() == "Código inválido" }
        assertFalse(c.isFinishing)
    }
}
