/*
 * Tests the company email flow on CompanyProfileActivity. A well-formed address is saved on the
 * user's row and then confirmed with a code on UserEmailValidationActivity, whose result is handed
 * back by hand. A malformed address is refused before any request goes out.
 */
package net.midemex.account

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import net.midemex.R
import net.midemex.ui.companyProfile.CompanyProfileActivity
import net.midemex.ui.userEmailValidation.UserEmailValidationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CompanyProfileTest : AccountTestBase() {
    private fun submit(email: String): CompanyProfileActivity {
        val a = start(CompanyProfileActivity::class.java)
        a.findViewById<EditText>(R.id.edtEmail).setText(email)
        a.findViewById<android.view.View>(R.id.btnContinue).performClick()
        return a
    }

    @Test
    fun newEmailIsValidatedAndStoredConfirmed() {
        val login = login()
        val a = submit("rh@empresa.example")
        var next: Intent? = null
        // nextStartedActivity consumes the intent it returns, so it is kept in next for building
        // the validation screen and for receiveResult.
        waitFor { shadowOf(a).nextStartedActivity?.also { next = it } != null }
        assertEquals("rh@empresa.example", user()!!["emailAutorizacao"].asString)

        val v = Robolectric.buildActivity(UserEmailValidationActivity::class.java, next).setup().get()
        waitFor { backend.rows("codes").any { it["destination"].asString == "rh@empresa.example" } }
        // Takes the last code stored for this user, in case earlier codes exist.
        val code = backend.rows("codes").last { it["user"].asString == login.uuid.toString() }["code"].asString
        v.findViewById<EditText>(R.id.edtCode).setText(code)
        v.findViewById<android.view.View>(R.id.btnContinue).performClick()
        assertEquals(Activity.RESULT_OK, finished(v))
        // Confirming sets the authorization flag and leaves the user's own email as seeded.
        assertTrue(user()!!["emailAutorizacaoConfirmado"].asBoolean && user()!!["email"].asString == login.email)

        // Results are not passed between these screens by themselves, so the validation's result
        // is handed to the first screen here.
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, shadowOf(v).resultIntent)
        assertEquals(Activity.RESULT_OK, finished(a))
        val stored = app.dataManager.getDataLogin()
        assertEquals("rh@empresa.example", stored.emailAutorizacao)
        assertTrue(stored.emailAutorizacaoConfirmado)
    }

    @Test
    fun malformedEmailIsRefused() {
        login()
        val a = submit("rh@empresa")
        assertNotNull(a.findViewById<EditText>(R.id.edtEmail).error)
        // No PUT reaches the backend, and the row gains no emailAutorizacao.
        assertTrue(backend.calls.none { it.startsWith("PUT") })
        assertTrue(!user()!!.has("emailAutorizacao"))
    }
}
